package com.netease.loginapi.util;

import android.util.Log;

/**
 * SDK 错误日志，带错误码
 */
public class SdkLogger {

    public static void e(Class<?> cls, int code, String message) {
        Log.e("URSdk", cls.getSimpleName() + " [" + code + "] " + message);
    }

    public static void e(Class<?> cls, int code, Throwable t) {
        Log.e("URSdk", cls.getSimpleName() + " [" + code + "]", t);
    }
}
