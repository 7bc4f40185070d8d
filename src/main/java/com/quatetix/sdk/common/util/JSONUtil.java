/*
 * Static helpers that parse JSON text into a class, or into a generic type through a
 * TypeReference's type, by delegating to JSON.parseObject.
 */
package com.quatetix.sdk.common.util;

import com.quatetix.sw.fasterxml.jackson.core.type.TypeReference;
import com.quatetix.sw.json2.JSON;

public class JSONUtil {

    private JSONUtil() {}

    public static <T> T parseObject(String text, Class<T> clazz) { return JSON.parseObject(text, clazz); }

    public static <T> T parseObject(String text, TypeReference<T> typeReference) { return JSON.parseObject(text, typeReference.getType()); }
}
