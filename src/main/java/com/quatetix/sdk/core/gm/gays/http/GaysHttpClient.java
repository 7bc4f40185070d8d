/*
 * Builds the TLCP socket factory by passing the TlcpConfig, a GmSslProperties subclass, to the
 * same factory the GM SSL settings use, so both share one trust-store loading path.
 */
package com.quatetix.sdk.core.gm.gays.http;

import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.sw.ssl.QuatetixSSLConnectionFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

public class GaysHttpClient {

    private GaysHttpClient() {}

    /** The TLCP socket factory: the protocol and trust store named in the settings. */
    public static SSLConnectionSocketFactory initSSLSocket(TlcpConfig tlcpConfig) {
        return QuatetixSSLConnectionFactory.createSSLConnSocketFactory(tlcpConfig);
    }
}
