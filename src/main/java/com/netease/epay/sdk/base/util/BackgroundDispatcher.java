/*
 * Runs submitted work off the calling thread on one lazily created, process-wide worker thread, so
 * all tasks run one at a time in the order they were submitted.
 */
package com.netease.epay.sdk.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台单线程执行
 */
public class BackgroundDispatcher {
    private static BackgroundDispatcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundDispatcher getInstance() {
        if (instance == null) {
            instance = new BackgroundDispatcher();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
