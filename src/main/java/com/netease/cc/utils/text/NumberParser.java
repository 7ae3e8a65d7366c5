/*
 * Null-tolerant string checks and number parsing. Each parse falls back to a default instead of
 * throwing, and parseInt with no default uses 0.
 */
package com.netease.cc.utils.text;

import java.util.Locale;

/**
 * 字符串与数字的常用判断和转换，转换失败时返回默认值而不抛异常。
 */
public final class NumberParser {

    private NumberParser() {
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            // The input is trimmed first, so " 42 " gives 42. Non-numbers such as "4a", and values
            // out of int range such as "3000000000", give the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parse(String s) {
        return parseInt(s);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 非空且不是 JSON 的 "null" 文本
     */
    public static boolean isValid(String s) {
        // The "null" check is case-insensitive and ignores surrounding spaces, so " NULL " is not
        // valid, while a string of only spaces is.
        return isNotEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    /**
     * 非空且全部是数字
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, and a sign fails the check. So
            // isNumeric("-5") is false even though parseInt("-5") returns -5.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps the formatted numbers in ASCII digits on any device language.
        return String.format(Locale.US, format, args);
    }
}
