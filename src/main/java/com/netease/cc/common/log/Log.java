/*
 * Each method ends in one android.util.Log call, and String.valueOf turns a null message into the
 * text null. The two-argument d and w pass false for save.
 */
package com.netease.cc.common.log;

/**
 * 日志门面：末尾的 boolean 标记这条日志是否要落盘保存，这里都只写 android.util.Log。
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean save) {
        // save does not change what is written.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, boolean save) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, false);
    }

    public static void w(String tag, String msg, boolean save) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean save) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr, boolean save) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr, boolean save) {
        // A null throwable gives an empty message; a null getMessage becomes the text null.
        android.util.Log.e(tag, tr == null ? "" : String.valueOf(tr.getMessage()), tr);
    }
}
