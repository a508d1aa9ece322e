/*
 * Null-tolerant string checks. isBlank also counts whitespace-only text as empty, isNull counts
 * only null or empty, and getStringValueEx turns null into an empty string.
 */
package com.dalralio.yinbiqing.utils;

public class StringUtils {
    /** null, empty or whitespace only */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNull(String s) {
        return s == null || s.isEmpty();
    }

    public static String getStringValueEx(String s) {
        return s == null ? "" : s;
    }
}
