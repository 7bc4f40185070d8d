/*
 * Sends JSON POST requests through the shared pooled client from HttpClientPoolFactory and turns
 * the response text into objects. The plain post sets a JSON content type, applies the caller's
 * headers, attaches a non-blank body as UTF-8 and parses the reply with JSONUtil unless String is
 * requested. The TypeReference overload builds auth headers from ApplicationTokenContext according
 * to the token type, then calls the plain post for raw text. postWithWrapper keeps the status code
 * and headers in a ResponseWrapper and rejects any status other than 200. A connect timeout
 * becomes an SDKException with the timeout error code; any other failure becomes an SDKException
 * carrying the original message.
 */
package com.quatetix.sdk.core.http;

import com.quatetix.sdk.common._enum.ErrorCodeEnum;
import com.quatetix.sdk.common.constant.CommonConstant;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.JSONUtil;
import com.quatetix.sdk.common.util.StringUtil;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.http.model.ResponseWrapper;
import com.quatetix.sw.commons.lang3.StringUtils;
import com.quatetix.sw.fasterxml.jackson.core.type.TypeReference;
import com.quatetix.sw.json2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class HttpClientCommonUtil {

    private HttpClientCommonUtil() {}

    private static HttpClientResponseHandler<String> getDefaultHttpClientResponseHandler() {
        // Reads the entity as a string; with the handler form of execute, HttpClient consumes the
        // entity and returns the connection to the pool once the handler returns.
        return clientResponse -> EntityUtils.toString(clientResponse.getEntity());
    }

    public static <T> T post(HttpHost httpHost, String uri, String body, Map<String, String> headers, Class<T> t) {
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Content-Type", "application/json");
        // Caller headers are set after the default, and setHeader replaces, so a Content-Type in
        // the map overrides application/json.
        if (headers != null) { headers.forEach(httpPost::setHeader); }
        // A null or blank body sends the POST with no entity at all.
        if (StringUtils.isNotBlank(body)) { httpPost.setEntity(new StringEntity(body, StandardCharsets.UTF_8)); }
        try {
            String result = HttpClientPoolFactory.getHttpClient().execute(httpHost, httpPost, getDefaultHttpClientResponseHandler());
            // This SDKException is caught by the generic catch below and rethrown with the same
            // message.
            if (StringUtil.isNull(result)) {throw new SDKException("请求失败");}
            // String callers get the raw text unparsed, which the TypeReference overload relies
            // on.
            if (t == String.class) { return (T) result; }
            return JSONUtil.parseObject(result, t);
        }catch (ConnectTimeoutException connectTimeoutException) {
            throw new SDKException(ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode());
        }catch (Exception e) {
            throw new SDKException(e.getMessage());
        }
    }

    public static <T> T post(HttpHost httpHost, String uri, String body, TypeReference<T> typeReference) {
        Map<String, String> headers = new HashMap<>();
        // For CPCS both header names come from the auth config; the URL header value is the method
        // plus the path, e.g. "POST /api/query".
        if (CommonConstant.CPCS.equals(ApplicationTokenContext.applicationTokenEngine.getTokenType())){
            headers.put(ApplicationTokenContext.applicationTokenEngine.getCpcsAuthConfig().getCpcsTokenHeader(), ApplicationTokenContext.getCurrentTokenHolder());
            headers.put(ApplicationTokenContext.applicationTokenEngine.getCpcsAuthConfig().getxCpcsUrlHeader(), "POST " + uri);
        }else {
            // Uses the current token when it is non-blank, otherwise loads one through loadToken.
            headers.put("X-SW-Authorization-Token", StringUtils.isBlank(ApplicationTokenContext.getCurrentToken()) ? ApplicationTokenContext.loadToken() : ApplicationTokenContext.getCurrentToken());

            // Only ZX adds tenant and app code; other non-CPCS types send the token header alone.
            if (CommonConstant.ZX.equals(ApplicationTokenContext.applicationTokenEngine.getTokenType())){
                headers.put("X-SW-Authorization-TenantCode", ApplicationTokenContext.getTenantCode());
                headers.put("X-SW-Authorization-AppCode", ApplicationTokenContext.getAppCode());
            }
        }
        // Raw text is fetched first so the TypeReference can keep generic type information; errors
        // from this parse are not wrapped in SDKException.
        String result = post(httpHost, uri, body, headers, String.class);
        return JSONUtil.parseObject(result, typeReference);
    }

    public static <T> ResponseWrapper<T> postWithWrapper(HttpHost httpHost, String uri, String body, Map<String, String> headers, Class<T> t) {
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Content-Type", "application/json");
        if (headers != null) { headers.forEach(httpPost::setHeader); }
        if (StringUtils.isNotBlank(body)) { httpPost.setEntity(new StringEntity(body, StandardCharsets.UTF_8)); }
        try {
            ResponseWrapper<T> responseWrapper = HttpClientPoolFactory.getHttpClient().execute(httpHost, httpPost, httpClientResponseHandler(t));
            // The status check runs inside the try, so this exception is caught below and rethrown
            // as a new SDKException with it as the cause.
            if (responseWrapper.getStatusCode() != HttpStatus.SC_OK) {
                throw new SDKException("请求失败,iam状态码:"+responseWrapper.getStatusCode());
            }
            return responseWrapper;
        }catch (ConnectTimeoutException connectTimeoutException) {
            throw new SDKException(ErrorCodeEnum.SYS_REQUEST_TIMEOUT_0001.getCode(), connectTimeoutException);
        }catch (Exception e) {
            throw new SDKException(e.getMessage(), e);
        }
    }

    private static <T> HttpClientResponseHandler<ResponseWrapper<T>> httpClientResponseHandler(Class<T> t) {
        return clientResponse -> {
            ResponseWrapper<T> result = new ResponseWrapper<>();
            result.setStatusCode(clientResponse.getCode());
            result.setHeaders(Arrays.asList(clientResponse.getHeaders()));
            // The body is parsed regardless of status, so a non-JSON error body fails here before
            // the 200 check is reached.
            result.setBody(JSONObject.parseObject(EntityUtils.toString(clientResponse.getEntity()), t));
            return result;
        };
    }

}
