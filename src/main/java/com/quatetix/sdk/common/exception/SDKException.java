/*
 * Unchecked exception the SDK throws when token loads, requests or SSL setup fail.
 */
package com.quatetix.sdk.common.exception;

public class SDKException extends RuntimeException {

    public SDKException(String message) { super(message); }

    public SDKException(String message, Throwable cause) { super(message, cause); }
}
