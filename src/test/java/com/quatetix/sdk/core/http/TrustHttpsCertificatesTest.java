/*
 * Checks that HttpClientPoolFactory.trustHttpsCertificates, which picks its socket factory by the
 * sslSocketType system property, completes a handshake with a self-signed localhost server in
 * common mode, and in GM SSL or TLCP mode only when the engine's trust store holds the server
 * certificate.
 */
package com.quatetix.sdk.core.http;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenEngine;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.hc.core5.ssl.SSLContexts;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An HTTPS server with the self-signed certificate of server.p12; trust.p12 holds that certificate, other.p12 another. */
class TrustHttpsCertificatesTest {

    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        // The server loads its key material from server.p12, with one password for store and key.
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContexts.custom()
                .loadKeyMaterial(new File("src/test/resources/server.p12"), "changeit".toCharArray(), "changeit".toCharArray()).build()));
        server.start();
        port = server.getAddress().getPort();
        // A fresh engine with no SSL settings; each test fills in only the configuration its
        // socket type reads.
        ApplicationTokenContext.applicationTokenEngine = new ApplicationTokenEngine();
    }

    private static void handshake(String sslSocketType) throws IOException {
        // Set just before each call, so trustHttpsCertificates is expected to read the property at
        // call time.
        System.setProperty("sslSocketType", sslSocketType);
        // Layering TLS over a connected plain socket runs the handshake for localhost; a refused
        // certificate surfaces as an IOException.
        HttpClientPoolFactory.trustHttpsCertificates().createLayeredSocket(new Socket("localhost", port), "localhost", port, null).close();
    }

    private static <T extends GmSslProperties> T trusting(T properties, String trustStore) {
        properties.setProtocol("TLS");
        properties.setTrustStore("src/test/resources/" + trustStore);
        properties.setTrustStorePassword("changeit");
        return properties;
    }

    @Test
    void plainTlsAcceptsASelfSignedServer() throws IOException {
        // Common mode is expected to accept the self-signed certificate with no trust store
        // configured.
        handshake(HttpClientPoolFactory.SSL_SOCKET_COMMON);
    }

    @Test
    void gmSslTrustsOnlyItsTrustStore() throws IOException {
        ApplicationTokenContext.applicationTokenEngine.setGmSslProperties(trusting(new GmSslProperties(), "trust.p12"));
        handshake(HttpClientPoolFactory.SSL_SOCKET_SWGM);
        // Swapping in other.p12, which holds a different certificate, must make the same handshake
        // fail.
        ApplicationTokenContext.applicationTokenEngine.setGmSslProperties(trusting(new GmSslProperties(), "other.p12"));
        assertThrows(IOException.class, () -> handshake(HttpClientPoolFactory.SSL_SOCKET_SWGM));
    }

    @Test
    void tlcpTrustsOnlyItsTrustStore() throws IOException {
        ApplicationTokenContext.applicationTokenEngine.setGaysTlcpConfig(trusting(new TlcpConfig(), "trust.p12"));
        handshake(HttpClientPoolFactory.SSL_SOCKET_GAYS);
        ApplicationTokenContext.applicationTokenEngine.setGaysTlcpConfig(trusting(new TlcpConfig(), "other.p12"));
        assertThrows(IOException.class, () -> handshake(HttpClientPoolFactory.SSL_SOCKET_GAYS));
    }
}
