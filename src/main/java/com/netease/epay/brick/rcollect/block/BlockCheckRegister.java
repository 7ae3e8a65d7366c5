package com.netease.epay.brick.rcollect.block;

import android.content.Context;
import android.os.Looper;
import android.util.Printer;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Times each message the main Looper dispatches, through the Looper's message logging. When a
 * message is still running blockThreshold ms after it started, the main thread's stack is taken on
 * a watch thread and reported as onEvent(stack, the Looper's "Dispatching to" line).
 */
public class BlockCheckRegister extends AbsRegister implements Printer {

    private static final String DISPATCH_START = ">>>>> Dispatching";
    private static final String DISPATCH_END = "<<<<< Finished";

    private volatile long blockThreshold = 500;
    private volatile String dispatching;
    private volatile ScheduledExecutorService watcher;
    private ScheduledFuture<?> pending;

    private final Runnable blockReporter = new Runnable() {
        @Override
        public void run() {
            onEvent(getMainThreadStack(), dispatching);
        }
    };

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        super.register(context, analyzer, disposer);
        if (null == watcher) {
            watcher = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "BlockCheckThread");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        // The Looper keeps one Printer, so this replaces any other message logging until unRegister.
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void unRegister() {
        Looper.getMainLooper().setMessageLogging(null);
        if (null != watcher) {
            watcher.shutdownNow();
            watcher = null;
        }
    }

    /**
     * Called after register; ms a main-thread message may run before it is reported.
     */
    public void setBlockThreshold(long ms) {
        this.blockThreshold = ms;
    }

    // Looper prints ">>>>> Dispatching to ..." before and "<<<<< Finished to ..." after each message.
    @Override
    public void println(String x) {
        ScheduledExecutorService w = watcher;
        if (null == w || null == x) {
            return;
        }
        if (x.startsWith(DISPATCH_START)) {
            dispatching = x;
            pending = w.schedule(blockReporter, blockThreshold, TimeUnit.MILLISECONDS);
        } else if (x.startsWith(DISPATCH_END) && null != pending) {
            pending.cancel(false);
            pending = null;
        }
    }

    private String getMainThreadStack() {
        StringBuilder msg = new StringBuilder("main thread blocked over ").append(blockThreshold).append("ms\n");
        for (StackTraceElement ste : Looper.getMainLooper().getThread().getStackTrace()) {
            msg.append("    at ").append(ste.toString()).append("\n");
        }
        return msg.toString();
    }
}
