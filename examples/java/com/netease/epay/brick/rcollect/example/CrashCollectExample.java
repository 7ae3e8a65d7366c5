package com.netease.epay.brick.rcollect.example;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.netease.epay.brick.rcollect.DefaultConfig;
import com.netease.epay.brick.rcollect.RuntimeCollectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host app's part of the runtime collector: it enters the collector with its default logging
 * disposer (tag "self_checker"), throws on a worker thread, then blocks the main thread once past
 * the block threshold and once under it, and prints what was reported. Robolectric stands in for
 * the device; the main Looper runs on its own thread, as on a device.
 * <p>
 * Start: {@code mvn -q test -Dtest=CrashCollectExample -Dexample.blockThreshold=500 -Dexample.block=800}
 * (both properties may be left out).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CrashCollectExample {

    @Test
    public void run() throws Exception {
        long threshold = Long.parseLong(System.getProperty("example.blockThreshold", "500"));
        long block = Long.parseLong(System.getProperty("example.block", "800"));
        Thread.UncaughtExceptionHandler appHandler = (t, e) ->
                System.out.println("app's own crash handler got: " + e + " on " + t.getName());
        Thread.setDefaultUncaughtExceptionHandler(appHandler);

        Application app = RuntimeEnvironment.getApplication();
        RuntimeCollectManager.getInst().init(DefaultConfig.Builder.create().blockThreshold(threshold).build());
        RuntimeCollectManager.getInst().enter(app);
        System.out.println("entered: Java crash, native crash, ANR and block checks, block threshold " + threshold + " ms");
        System.out.println("(librcollect.so is not here, so the native crash and ANR checks stay inert)");
        ShadowLog.stream = System.out;

        System.out.println("\n-- a worker thread throws");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("order 42 has no pay channel");
        }, "pay-worker");
        worker.start();
        worker.join();

        System.out.println("\n-- the main thread is blocked " + block + " ms");
        runOnMain(block);
        Thread.sleep(100);

        System.out.println("\n-- the main thread is blocked " + (threshold / 5) + " ms (under the threshold: nothing reported)");
        runOnMain(threshold / 5);
        Thread.sleep(threshold);

        RuntimeCollectManager.getInst().exit();
        System.out.println("\nexited; the default crash handler is the app's own again: "
                + (Thread.getDefaultUncaughtExceptionHandler() == appHandler));
    }

    private static void runOnMain(final long ms) throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            new Handler(Looper.getMainLooper()).post(() -> {
                busy(ms);
                synchronized (done) {
                    done.notify();
                }
            });
            done.wait();
        }
    }

    private static void busy(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
