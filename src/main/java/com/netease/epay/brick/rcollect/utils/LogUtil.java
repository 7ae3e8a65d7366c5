/*
 * Static wrappers over android.util.Log that tag messages "rcollect", except the three-argument e,
 * which uses the caller's tag.
 */
package com.netease.epay.brick.rcollect.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "rcollect";

    private LogUtil() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(Throwable t) {
        // The empty message means the log shows only the throwable and its stack.
        Log.e(TAG, "", t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
