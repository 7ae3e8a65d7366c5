package com.netease.epay.brick.rcollect;

import org.junit.rules.ExternalResource;

/**
 * Gives the test app its own crash handler (it records what it is handed); afterwards exits the
 * collector and puts the original handler back.
 */
public class AppCrashHandlerRule extends ExternalResource {
    public final Thread.UncaughtExceptionHandler handler = (t, e) -> passedOn = e;
    public volatile Throwable passedOn;
    private Thread.UncaughtExceptionHandler original;

    @Override
    protected void before() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    protected void after() {
        RuntimeCollectManager.getInst().exit();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    public static void crashOn(String threadName, Runnable crash) throws InterruptedException {
        Thread worker = new Thread(crash, threadName);
        worker.start();
        worker.join();
    }
}
