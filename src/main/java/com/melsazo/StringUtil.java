/*
 * Small static helpers that test a string's shape and pick a fallback for null; every shape check
 * returns false for null.
 */
package com.melsazo;

public class StringUtil {
    public static <T> T coalesce(T value, T fallback) {
        return value != null ? value : fallback;
    }

    public static boolean isNumber(String value) {
        // Optional sign, digits and point: 12, -3., +0.5 and .5 pass; an empty string, a lone sign
        // or 1e3 do not.
        return value != null && value.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    // A date-time as the data grid sends it: yyyy-MM-ddTHH:mm
    public static boolean isTime(String value) {
        return value != null && value.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}");
    }

    public static boolean isDate(String value) {
        return value != null && value.matches("\\d{4}-\\d{2}-\\d{2}");
    }
}
