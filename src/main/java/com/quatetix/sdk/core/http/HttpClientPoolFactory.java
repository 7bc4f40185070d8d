/*
 * Keeps one lazily built, process-wide HttpClient with its pooled connection manager and a
 * scheduled idle-connection monitor, all configured from a static HttpClientConfig. initHttpClient
 * must run before the first getHttpClient for timeouts, pool sizes and monitor interval to take
 * effect, because those are captured when the client is built. The retry strategy and the monitor
 * task read the config again on each use. getHttpClient and closeHttpClient are synchronized;
 * closing clears the client and manager so the next call builds new ones. HTTPS sockets come from
 * trustHttpsCertificates, which picks plain TLS, the SW GM provider or TLCP from the sslSocketType
 * system property.
 */
package com.quatetix.sdk.core.http;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.gays.http.GaysHttpClient;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.sdk.core.gm.sw.ssl.QuatetixSSLConnectionFactory;
import com.quatetix.sdk.core.http.model.HttpClientConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.io.CloseMode;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

/**
 * @description: httpClient连接池
 */
public class HttpClientPoolFactory {
    /**
     * Defaults stand until initHttpClient replaces the reference.
     */
    private static HttpClientConfig httpClientConfig = new HttpClientConfig();
    /**
     * Null means not yet built or closed; getHttpClient builds on demand.
     */
    private static CloseableHttpClient httpClient = null;

    private static PoolingHttpClientConnectionManager poolingHttpClientConnectionManager;

    /**
     * Replaced with a new scheduler on each rebuild; close only shuts it down.
     */
    private static ScheduledExecutorService monitorExecutor;

    /**
     * Accepted values of the sslSocketType system property; anything else falls through to plain
     * TLS.
     */
    public static final String SSL_SOCKET_COMMON = "1";
    public static final String SSL_SOCKET_SWGM = "2";
    public static final String SSL_SOCKET_GAYS = "3";

    private HttpClientPoolFactory(){}

    public static void initHttpClient(HttpClientConfig config) {
        // Not synchronized and triggers no rebuild: an already built client keeps its timeouts and
        // pool sizes but picks up the new retry count and idle timeout on their next use.
        httpClientConfig = config;
    }

    public synchronized static void closeHttpClient() {
        try {
            if (httpClient != null) {
                // GRACEFUL lets in-flight exchanges finish instead of cutting sockets.
                httpClient.close(CloseMode.GRACEFUL);
            }
            if (poolingHttpClientConnectionManager != null) {
                poolingHttpClientConnectionManager.close();
            }
            if (monitorExecutor != null) {
                monitorExecutor.shutdown();
            }
        }catch (Exception e) {
            // Errors are printed and swallowed so the references below are reset anyway.
            e.printStackTrace();
        }
        // Clearing both lets the next getHttpClient build a fresh client and pool.
        httpClient = null;
        poolingHttpClientConnectionManager = null;
    }

    public synchronized static CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            // Reuses the connection manager if the field still holds one, otherwise creates it.
            CloseableHttpClient closeableHttpClient = HttpClients.custom()
                    .setDefaultRequestConfig(getDefaultRequestConfig())
                    .setConnectionManager(getPoolingHttpClientConnectionManager())
                    .setRetryStrategy(getDefaultRetryStrategy())
                    .build();
            // One thread is enough since the task only sweeps the pool; e.g. with an interval of
            // 5000 and an idle timeout of 30000, the first sweep runs after 5 s and each later one
            // every 5 s, closing expired connections and those idle over 30 s.
            monitorExecutor = Executors.newScheduledThreadPool(1);
            monitorExecutor.scheduleAtFixedRate(() -> {
                poolingHttpClientConnectionManager.closeExpired();
                poolingHttpClientConnectionManager.closeIdle(TimeValue.of(httpClientConfig.getIdleTimeout(), TimeUnit.MILLISECONDS));
            }, httpClientConfig.getMonitorInterval(), httpClientConfig.getMonitorInterval(), TimeUnit.MILLISECONDS);
            // Assigned only after the monitor is scheduled, so the field never holds a partly set
            // up client.
            httpClient = closeableHttpClient;
        }
        return httpClient;
    }

    private static RequestConfig getDefaultRequestConfig() {
        // The connection request timeout bounds the wait to lease a pooled connection; the
        // response timeout bounds the wait for data from the server.
        return RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(httpClientConfig.getConnectionRequestTimeOut()))
                .setResponseTimeout(Timeout.ofMilliseconds(httpClientConfig.getServerResponseTimeOut()))
                .build();
    }

    private static HttpRequestRetryStrategy getDefaultRetryStrategy() {
        return new DefaultHttpRequestRetryStrategy() {
            @Override
            public boolean retryRequest(HttpRequest request, IOException exception, int execCount, HttpContext context) {
                // execCount includes the first attempt: with retryCount 2, failures at counts 1
                // and 2 may retry, count 3 stops, so at most two retries.
                if (execCount > httpClientConfig.getRetryCount()) {
                    return false;
                }
                // A server that closed a kept-alive connection without answering is retried on a
                // new connection.
                if (exception instanceof NoHttpResponseException) {
                    return true;
                }
                // Covers socket timeouts and interrupted I/O, which are not retried.
                if (exception instanceof InterruptedIOException) {
                    return false;
                }
                if (exception instanceof UnknownHostException) {
                    return false;
                }
                if (exception instanceof SSLException) {
                    return false;
                }
                if (exception instanceof HttpHostConnectException) {
                    return false;
                }
                if (exception instanceof ConnectTimeoutException) {
                    return false;
                }
                // Any other I/O error is retried whatever the HTTP method, because this override
                // replaces the base class's decision entirely, so POST bodies from
                // HttpClientCommonUtil can be resent.
                return true;
            }
        };
    }

    private static PoolingHttpClientConnectionManager getPoolingHttpClientConnectionManager() {
        if (poolingHttpClientConnectionManager == null) {
            // Built with each pool, so the sslSocketType property and SSL settings are read
            // only at its first use.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                    .<ConnectionSocketFactory>create().register("https", trustHttpsCertificates())
                    .register("http", new PlainConnectionSocketFactory())
                    .build();
            PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            // maxTotal caps connections across all hosts; maxPerRoute caps each host/port route.
            poolingHttpClientConnectionManager.setMaxTotal(httpClientConfig.getMaxTotal());
            poolingHttpClientConnectionManager.setDefaultMaxPerRoute(httpClientConfig.getMaxPerRoute());
            // Stored statically so the monitor task and closeHttpClient can reach the same
            // manager.
            HttpClientPoolFactory.poolingHttpClientConnectionManager = poolingHttpClientConnectionManager;
        }
        return poolingHttpClientConnectionManager;
    }

    /**
     * @description: 创建https连接使用的ssl套接字工厂
     */
    public static SSLConnectionSocketFactory trustHttpsCertificates() {
        //ssl的编码方式，默认为普通ssl
        String sslSocketType = System.getProperty("sslSocketType", SSL_SOCKET_COMMON);
        // SW GM mode needs applicationTokenEngine already set, since its SSL properties are read
        // from it here.
        if (SSL_SOCKET_SWGM.equals(sslSocketType)) {
            GmSslProperties gmSslProperties = ApplicationTokenContext.applicationTokenEngine.getGmSslProperties();
            return QuatetixSSLConnectionFactory.createSSLConnSocketFactory(gmSslProperties);
        } else if (SSL_SOCKET_GAYS.equals(sslSocketType)) {
            //标准国密ssl
            SSLConnectionSocketFactory gaysSslSocketFactory = null;
            try {
                TlcpConfig tlcpConfig = ApplicationTokenContext.applicationTokenEngine.getGaysTlcpConfig();
                // On failure the stack trace is printed and null is returned to the registry
                // builder.
                gaysSslSocketFactory = GaysHttpClient.initSSLSocket(tlcpConfig);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return gaysSslSocketFactory;
        } else {
            //普通ssl
            SSLConnectionSocketFactory sslsf = null;
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Trusts any server certificate through IgnoreTrustManager; the JDK's default key
                // store and random source.
                sslContext.init(null, new TrustManager[]{new IgnoreTrustManager()}, null);
                // Every https connection in the pool uses this context.
                sslsf = new SSLConnectionSocketFactory(sslContext);
            } catch (Exception e) {
                // Failures from getInstance or init are printed and null is returned, as in the
                // TLCP branch.
                e.printStackTrace();
            }
            return sslsf;
        }
    }



    /**
     * @description: 忽略证书
     */
    static class IgnoreTrustManager extends X509ExtendedTrustManager {

        public static final String TRUST_ETH = "trust eth";
        public static final String THE_CERTIFICATE_IS_EMPTY = "The certificate is empty";

        /**
         * Accepts any chain holding at least one certificate; a null or empty chain raises
         * SDKException rather than CertificateException.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chains, String authType) throws CertificateException {
            if (chains == null || chains.length == 0) {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chains, String authType) throws CertificateException {
            // Server chains pass the same non-empty check as client chains.
            checkClientTrusted(chains, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array means no acceptable issuers are advertised.
            return new X509Certificate[0];
        }
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            checkClientTrusted(chain, authType, socket);
        }
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkClientTrusted(chain, authType, engine);
        }
    }


}
