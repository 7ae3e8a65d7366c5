/*
 * Thin wrappers over android.util.Log; all but d use one fixed tag, and String.valueOf turns a
 * null message into "null" before logging.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * epay sdk 日志
 */
public class LogUtil {
    private static final String TAG = "epaysdk";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
