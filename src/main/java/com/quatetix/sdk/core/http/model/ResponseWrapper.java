/*
 * Holds a response's status code, headers and parsed body as postWithWrapper returns them;
 * HttpClientCommonUtilTest expects a 403 to throw rather than be wrapped.
 */
package com.quatetix.sdk.core.http.model;

import java.util.List;

import org.apache.hc.core5.http.Header;

public class ResponseWrapper<T> {
    private int statusCode;
    private List<Header> headers;
    private T body;

    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public List<Header> getHeaders() { return headers; }
    public void setHeaders(List<Header> headers) { this.headers = headers; }
    public T getBody() { return body; }
    public void setBody(T body) { this.body = body; }
}
