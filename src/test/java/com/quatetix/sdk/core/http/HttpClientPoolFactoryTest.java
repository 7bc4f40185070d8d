/*
 * Tests the pooled client's timeout and retries with one config set in @BeforeAll, a 300 ms
 * response timeout and 2 retries, which the posts of every test here use.
 */
package com.quatetix.sdk.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.sdk.LoopbackServer;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.http.model.HttpClientConfig;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientPoolFactoryTest {

    @BeforeAll
    static void configure() {
        HttpClientConfig config = new HttpClientConfig();
        config.setServerResponseTimeOut(300);
        config.setRetryCount(2);
        HttpClientPoolFactory.initHttpClient(config);
    }

    /**
     * The handler sleeps 1000 ms, well past 300 ms, and exactly one call is expected, so a
     * response timeout must not be retried.
     */
    @Test
    void responseTimeoutOfTheGivenConfigFailsASlowCallOnce() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpHost host = LoopbackServer.start(Map.of("/slow", x -> {
            calls.incrementAndGet();
            // Restores the interrupt flag that catching InterruptedException clears.
            try { Thread.sleep(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            LoopbackServer.reply(x, 200, "late");
        }));
        assertThrows(SDKException.class, () -> HttpClientCommonUtil.post(host, "/slow", "{}", null, String.class));
        assertEquals(1, calls.get());
    }

    @Test
    void serverClosingWithoutAnswerIsTriedRetryCountPlusOneTimes() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpHost host = LoopbackServer.start(Map.of("/x", x -> {
            calls.incrementAndGet();
            // Closing without sending headers drops the connection with no reply, which HttpClient
            // reports as "failed to respond" and retries.
            x.close();
        }));
        SDKException e = assertThrows(SDKException.class, () -> HttpClientCommonUtil.post(host, "/x", "{}", null, String.class));
        assertTrue(e.getMessage().contains("failed to respond"), e.getMessage());
        // The first try plus retryCount 2 gives 3.
        assertEquals(3, calls.get());
    }

    @Test
    void retryPolicyResendsOnlyOtherIoErrors() throws Exception {
        // getDefaultRetryStrategy is private, so reflection reaches it; renaming it breaks this
        // test.
        Method method = HttpClientPoolFactory.class.getDeclaredMethod("getDefaultRetryStrategy");
        method.setAccessible(true);
        HttpRequestRetryStrategy strategy = (HttpRequestRetryStrategy) method.invoke(null);
        HttpPost request = new HttpPost("/x");
        // A reset connection may still be resent on the second execution.
        assertTrue(strategy.retryRequest(request, new SocketException("Connection reset"), 2, null));
        // Unknown host, SSL failure, refused and timed-out connects are refused a retry even on
        // the first execution.
        for (IOException e : List.of(new UnknownHostException(), new SSLException("bad"), new HttpHostConnectException("refused"), new ConnectTimeoutException("slow"))) {
            assertFalse(strategy.retryRequest(request, e, 1, null), e.toString());
        }
    }
}
