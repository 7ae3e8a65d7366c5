/*
 * Posts work to the main thread through one Handler bound to the main Looper.
 */
package com.netease.cc.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 切到主线程执行
 */
public final class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public static void post(Runnable runnable) {
        // The runnable is always queued, even when called on the main thread, so it runs after the
        // current message finishes rather than at once.
        MAIN_HANDLER.post(runnable);
    }
}
