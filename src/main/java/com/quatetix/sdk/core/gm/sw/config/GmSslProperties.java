/*
 * Plain settings bean read by QuatetixSSLConnectionFactory, which gives protocol to SSLContexts
 * and opens trustStore as a file with trustStorePassword; nothing is defaulted, so a null path or
 * password ends in an SDKException there.
 */
package com.quatetix.sdk.core.gm.sw.config;

/**
 * GM HTTPS settings: the protocol that the SSLContext is made for, and the trust store (path and
 * password) that holds the servers' certificates. Without a GM provider on the machine, "TLS" lets
 * the JDK's TLS stand in.
 */
public class GmSslProperties {
    private String protocol;
    private String trustStore;
    private String trustStorePassword;

    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getTrustStore() { return trustStore; }
    public void setTrustStore(String trustStore) { this.trustStore = trustStore; }
    public String getTrustStorePassword() { return trustStorePassword; }
    public void setTrustStorePassword(String trustStorePassword) { this.trustStorePassword = trustStorePassword; }
}
