/*
 * Error codes whose code string is the constant's own name.
 */
package com.quatetix.sdk.common._enum;

public enum ErrorCodeEnum {
    SYS_REQUEST_TIMEOUT_0001("SYS_REQUEST_TIMEOUT_0001");

    private final String code;

    ErrorCodeEnum(String code) { this.code = code; }

    public String getCode() { return code; }
}
