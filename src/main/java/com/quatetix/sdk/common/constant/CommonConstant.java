/*
 * Holds the string values that select an ApplicationTokenEngine token type.
 */
package com.quatetix.sdk.common.constant;

public class CommonConstant {

    private CommonConstant() {}

    /** Token types of ApplicationTokenEngine; any other value is the default IAM token. */
    public static final String CPCS = "CPCS";
    public static final String ZX = "ZX";
}
