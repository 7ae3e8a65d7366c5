/*
 * Static log wrappers over android.util.Log. A message is formatted with String.format in
 * Locale.US only when arguments are given. A bad pattern falls back to the raw message instead of
 * throwing.
 */
package com.netease.cc.common.log;

import java.util.Locale;

/**
 * 日志门面：消息带参数时按 String.format 格式化，底层写 android.util.Log。
 */
public final class CLog {

    private CLog() {
    }

    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        android.util.Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Throwable tr, Object... args) {
        android.util.Log.w(tag, format(msg, args), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args));
    }

    public static void e(String tag, Throwable tr) {
        // A null throwable logs an empty message.
        android.util.Log.e(tag, tr == null ? "" : tr.getMessage(), tr);
    }

    /**
     * 带调用栈的错误日志，用于不该出现的情况
     */
    public static void et(String msg) {
        // A new Throwable records the caller's stack without throwing; the tag is always CLog.
        android.util.Log.e("CLog", msg, new Throwable());
    }

    private static String format(String msg, Object... args) {
        // Without arguments the message is not treated as a pattern, so a literal % is kept; a
        // null message becomes the text null.
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            // Locale.US keeps the output the same on every device: %.1f of 1.5 prints 1.5 whatever
            // the device locale.
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
