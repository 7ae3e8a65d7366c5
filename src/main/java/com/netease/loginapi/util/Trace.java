package com.netease.loginapi.util;

import android.util.Log;

/**
 * 调试日志
 */
public class Trace {

    public static void p(String tag, String format, Object... args) {
        Log.d(tag, (args == null || args.length == 0) ? format : String.format(format, args));
    }

    public static void pStack(String tag, Throwable t) {
        Log.w(tag, Log.getStackTraceString(t));
    }

    public static void pStack(Class<?> cls, Throwable t) {
        pStack(cls.getSimpleName(), t);
    }
}
