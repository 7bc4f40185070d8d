/*
 * isNull is true for null or "" but false for whitespace.
 */
package com.quatetix.sdk.common.util;

public class StringUtil {

    private StringUtil() {}

    public static boolean isNull(String s) { return s == null || s.isEmpty(); }
}
