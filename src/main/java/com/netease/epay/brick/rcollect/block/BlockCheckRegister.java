package com.netease.epay.brick.rcollect.block;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;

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
    private HandlerThread watchThread;
    private volatile Handler watchHandler;

    private final Runnable blockReporter = new Runnable() {
        @Override
        public void run() {
            onEvent(getMainThreadStack(), dispatching);
        }
    };

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        super.register(context, analyzer, disposer);
        if (null == watchThread) {
            watchThread = new HandlerThread("BlockCheckThread");
            watchThread.start();
            watchHandler = new Handler(watchThread.getLooper());
        }
        // The Looper keeps one Printer, so this replaces any other message logging until unRegister.
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void unRegister() {
        Looper.getMainLooper().setMessageLogging(null);
        if (null != watchThread) {
            watchHandler.removeCallbacks(blockReporter);
            watchThread.quit();
            watchThread = null;
            watchHandler = null;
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
        Handler handler = watchHandler;
        if (null == handler || null == x) {
            return;
        }
        if (x.startsWith(DISPATCH_START)) {
            dispatching = x;
            handler.postDelayed(blockReporter, blockThreshold);
        } else if (x.startsWith(DISPATCH_END)) {
            handler.removeCallbacks(blockReporter);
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
