/*
 * Turns GmSslProperties into an Apache HttpClient socket factory: an SSLContext for the given
 * protocol that trusts the certificates in the given trust store file and loads no key material,
 * so only the server is authenticated.
 */
package com.quatetix.sdk.core.gm.sw.ssl;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.ssl.SSLContexts;

public class QuatetixSSLConnectionFactory {

    private QuatetixSSLConnectionFactory() {}

    /**
     * An SSLContext for the configured protocol that trusts the certificates of the configured
     * trust store.
     */
    public static SSLConnectionSocketFactory createSSLConnSocketFactory(GmSslProperties gmSslProperties) {
        try {
            SSLContext sslContext = SSLContexts.custom()
                    .setProtocol(gmSslProperties.getProtocol())
                    .loadTrustMaterial(new File(gmSslProperties.getTrustStore()), gmSslProperties.getTrustStorePassword().toCharArray())
                    .build();
            return new SSLConnectionSocketFactory(sslContext);
        } catch (Exception e) {
            // Every failure, such as a missing file, wrong password, unknown protocol or null
            // setting, becomes an SDKException keeping the original as cause.
            throw new SDKException(e.getMessage(), e);
        }
    }
}
