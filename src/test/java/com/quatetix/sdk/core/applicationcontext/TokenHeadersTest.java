/*
 * Checks the headers HttpClientCommonUtil.post adds for the default, ZX and CPCS token types,
 * against a loopback IAM that numbers its tokens and an /api handler that echoes X-* headers as
 * JSON. The server, the counter and ApplicationTokenContext's current token are static and outlive
 * each test, so the default and ZX tests both expect token-1.
 */
package com.quatetix.sdk.core.applicationcontext;

import static com.quatetix.sdk.LoopbackServer.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.sdk.LoopbackServer;
import com.quatetix.sdk.common.constant.CommonConstant;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sw.fasterxml.jackson.core.type.TypeReference;
import com.quatetix.sw.json2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The IAM here issues "token-N" for the secret "SECRET"; /api answers the X-* headers it got. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TokenHeadersTest {

    /**
     * Counts the tokens the IAM handed out; its value names each token, so the first is token-1.
     */
    private static final AtomicInteger issued = new AtomicInteger();
    private static HttpHost host;

    @BeforeAll
    static void startServer() throws Exception {
        host = LoopbackServer.start(Map.of(
                "/iam/token", x -> {
                    // Compares the whole body, so only the exact JSON that loadToken serializes
                    // passes, keys in that order and without spaces.
                    if (new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).equals("{\"appKey\":\"KEY\",\"appSecret\":\"SECRET\"}")) {
                        reply(x, 200, "{\"token\":\"token-" + issued.incrementAndGet() + "\"}");
                    } else {
                        reply(x, 401, "{}");
                    }
                },
                "/api", x -> {
                    JSONObject headers = new JSONObject();
                    // The JDK server stores header names with only the first letter capital, so
                    // startsWith("X-") matches and lowercasing gives stable keys; only the first
                    // value is kept.
                    x.getRequestHeaders().forEach((name, values) -> { if (name.startsWith("X-")) { headers.put(name.toLowerCase(), values.get(0)); } });
                    reply(x, 200, headers.toJSONString());
                }));
    }

    /**
     * Replaces the published engine before each test, so type and code changes do not reach the
     * next test; the current token is not reset.
     */
    @BeforeEach
    void engine() {
        ApplicationTokenEngine engine = new ApplicationTokenEngine();
        engine.setIamHost(host);
        engine.setTokenUri("/iam/token");
        engine.setAppKey("KEY");
        engine.setAppSecret("SECRET");
        ApplicationTokenContext.applicationTokenEngine = engine;
    }

    /**
     * "/api/orders" reaches the "/api" handler because the JDK server matches contexts by path
     * prefix.
     */
    private static Map<String, String> post() {
        return HttpClientCommonUtil.post(host, "/api/orders", "{}", new TypeReference<Map<String, String>>() {});
    }

    /**
     * Must run first: once any test has loaded a token, post reuses it without asking the IAM, and
     * the wrong secret would never be sent.
     */
    @Test
    @Order(1)
    void iamRefusalIsAnError() {
        ApplicationTokenContext.applicationTokenEngine.setAppSecret("WRONG");
        SDKException e = assertThrows(SDKException.class, TokenHeadersTest::post);
        assertEquals("请求失败,iam状态码:401", e.getMessage());
    }

    @Test
    void defaultTypeLoadsTheTokenOnceAndReusesIt() {
        // The second post reuses the stored token, so the IAM issues just one.
        assertEquals("token-1", post().get("x-sw-authorization-token"));
        assertEquals("token-1", post().get("x-sw-authorization-token"));
        assertEquals(1, issued.get());
    }

    @Test
    void zxAddsTenantAndAppCodes() {
        ApplicationTokenContext.applicationTokenEngine.setTokenType(CommonConstant.ZX);
        ApplicationTokenContext.applicationTokenEngine.setTenantCode("tenant-1");
        ApplicationTokenContext.applicationTokenEngine.setAppCode("app-1");
        Map<String, String> headers = post();
        assertEquals("token-1", headers.get("x-sw-authorization-token"));
        assertEquals("tenant-1", headers.get("x-sw-authorization-tenantcode"));
        assertEquals("app-1", headers.get("x-sw-authorization-appcode"));
    }

    @Test
    void cpcsSendsTheHolderAndTheMethodWithPath() {
        CpcsAuthConfig cpcs = new CpcsAuthConfig();
        cpcs.setCpcsTokenHeader("X-Cpcs-Token");
        cpcs.setxCpcsUrlHeader("X-Cpcs-Url");
        cpcs.setTokenHolder("holder-1");
        ApplicationTokenContext.applicationTokenEngine.setTokenType(CommonConstant.CPCS);
        ApplicationTokenContext.applicationTokenEngine.setCpcsAuthConfig(cpcs);
        Map<String, String> headers = post();
        assertEquals("holder-1", headers.get("x-cpcs-token"));
        assertEquals("POST /api/orders", headers.get("x-cpcs-url"));
        assertFalse(headers.containsKey("x-sw-authorization-token"));
    }
}
