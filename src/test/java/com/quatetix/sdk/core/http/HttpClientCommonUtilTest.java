/*
 * Tests post and postWithWrapper against a loopback server whose /echo returns the request's
 * Content-Type and body as JSON, /empty a bodiless 200 and /denied a 403.
 */
package com.quatetix.sdk.core.http;

import static com.quatetix.sdk.LoopbackServer.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.sdk.LoopbackServer;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.http.model.ResponseWrapper;
import com.quatetix.sw.json2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientCommonUtilTest {

    private static HttpHost host;

    @BeforeAll
    static void startServer() throws Exception {
        host = LoopbackServer.start(Map.of(
                "/echo", x -> reply(x, 200, "{\"type\":\"" + x.getRequestHeaders().getFirst("Content-Type") + "\",\"body\":"
                        + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}"),
                "/empty", x -> reply(x, 200, ""),
                "/denied", x -> reply(x, 403, "{\"error\":\"denied\"}")));
    }

    @Test
    void postAnswersRawTextOrTheParsedObject() {
        // With null headers the expected Content-Type is application/json, and String.class gives
        // the reply text unparsed.
        assertEquals("{\"type\":\"application/json\",\"body\":{\"a\":1}}", HttpClientCommonUtil.post(host, "/echo", "{\"a\":1}", null, String.class));
        // A Content-Type in the header map is expected to reach the server in place of the default
        // one.
        JSONObject parsed = HttpClientCommonUtil.post(host, "/echo", "{\"a\":2}", Map.of("Content-Type", "text/json"), JSONObject.class);
        assertEquals("text/json", parsed.getString("type"));
        assertEquals(2, parsed.getJSONObject("body").getIntValue("a"));
    }

    @Test
    void emptyAnswerIsAnError() {
        // A 200 with an empty body still throws; its message is the start of the one for a bad
        // status below.
        SDKException e = assertThrows(SDKException.class, () -> HttpClientCommonUtil.post(host, "/empty", "{}", null, String.class));
        assertEquals("请求失败", e.getMessage());
    }

    @Test
    void postWithWrapperGivesStatusHeadersAndBodyOrFailsOnAnotherStatus() {
        ResponseWrapper<JSONObject> answer = HttpClientCommonUtil.postWithWrapper(host, "/echo", "{\"a\":3}", null, JSONObject.class);
        assertEquals(200, answer.getStatusCode());
        // Names are compared ignoring case, since the JDK server writes Content-length rather than
        // Content-Length.
        assertEquals(true, answer.getHeaders().stream().anyMatch(h -> h.getName().equalsIgnoreCase("Content-length")));
        assertEquals(3, answer.getBody().getJSONObject("body").getIntValue("a"));
        // The 403 is thrown rather than wrapped, with the status code appended to the message,
        // though this host is no IAM.
        SDKException e = assertThrows(SDKException.class, () -> HttpClientCommonUtil.postWithWrapper(host, "/denied", "{}", null, JSONObject.class));
        assertEquals("请求失败,iam状态码:403", e.getMessage());
    }
}
