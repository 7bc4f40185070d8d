/*
 * Keeps the application's token in static state: once applicationTokenEngine is set, loadToken
 * posts the engine's appKey and appSecret as JSON to its IAM host and token URI and stores the
 * returned token for getCurrentToken. The other getters read the codes and the CPCS holder
 * straight from the engine on each call.
 */
package com.quatetix.sdk.core.applicationcontext;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sw.commons.lang3.StringUtils;
import com.quatetix.sw.json2.JSONObject;

/**
 * The token of the configured application, loaded from the IAM and kept for later calls.
 */
public class ApplicationTokenContext {

    /** Set by the caller before the first authenticated call. */
    public static ApplicationTokenEngine applicationTokenEngine;

    /**
     * Empty until the first successful load; volatile so that unsynchronized getCurrentToken sees
     * a token written inside synchronized loadToken.
     */
    private static volatile String currentToken = "";

    private ApplicationTokenContext() {}

    public static String getCurrentToken() {
        return currentToken;
    }

    /**
     * Asks the IAM for a token with the application's credentials and keeps it as the current one.
     */
    public static synchronized String loadToken() {
        JSONObject credentials = new JSONObject();
        credentials.put("appKey", applicationTokenEngine.getAppKey());
        credentials.put("appSecret", applicationTokenEngine.getAppSecret());
        JSONObject answer = HttpClientCommonUtil.postWithWrapper(applicationTokenEngine.getIamHost(), applicationTokenEngine.getTokenUri(),
                credentials.toJSONString(), null, JSONObject.class).getBody();
        String token = answer == null ? null : answer.getString("token");
        // A null body, a missing token field or a blank token all throw, and the previous token
        // stays current.
        if (StringUtils.isBlank(token)) {
            throw new SDKException("获取token失败");
        }
        currentToken = token;
        return token;
    }

    public static String getTenantCode() {
        return applicationTokenEngine.getTenantCode();
    }

    public static String getAppCode() {
        return applicationTokenEngine.getAppCode();
    }

    public static String getCurrentTokenHolder() {
        return applicationTokenEngine.getCpcsAuthConfig().getTokenHolder();
    }
}
