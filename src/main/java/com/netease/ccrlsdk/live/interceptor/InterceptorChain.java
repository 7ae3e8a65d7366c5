package com.netease.ccrlsdk.live.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.OpenLiveChain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the interceptors in list order: the next one starts when the current one succeeds, and
 * the first failure ends the chain. Steps may answer on any thread; each answer is taken once,
 * and every step starts on the main thread (several show UI or start activities).
 */
public final class InterceptorChain {

    public Callback callback;

    private final List<Interceptor> interceptors;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int index = -1;
    private boolean finished = false;

    public InterceptorChain(List<Interceptor> interceptors) {
        // A copy, so a new start clearing the caller's list does not change this run.
        this.interceptors = new ArrayList<>(interceptors);
    }

    public void start() {
        next();
    }

    private void next() {
        Interceptor step;
        synchronized (this) {
            if (finished) {
                return;
            }
            index++;
            // lastStatus counts the steps passed so far.
            OpenLiveChain.lastStatus = index;
            if (index >= interceptors.size()) {
                finished = true;
                step = null;
            } else {
                step = interceptors.get(index);
            }
        }
        if (step == null) {
            CLog.i("OpenLiveInterceptorChain", "chain success");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        CLog.i("OpenLiveInterceptorChain", "step " + index + " " + step.getClass().getSimpleName());
        if (callback != null) {
            callback.onProgress(index, interceptors.size());
        }
        step.intercept(new StepCallback(index));
    }

    private void fail(int step, String tip, boolean showTip, boolean canRetry) {
        synchronized (this) {
            if (finished || step != index) {
                return;
            }
            finished = true;
        }
        CLog.i("OpenLiveInterceptorChain", "chain fail at " + step + ": " + tip);
        if (callback != null) {
            callback.onFail(tip, showTip, canRetry);
        }
    }

    /**
     * Ties each answer to the step it was given to, so a late or repeated answer is ignored.
     */
    private final class StepCallback implements Interceptor.Callback {
        private final int step;
        private final AtomicBoolean answered = new AtomicBoolean();

        StepCallback(int step) {
            this.step = step;
        }

        @Override
        public void onSuccess() {
            if (!answered.compareAndSet(false, true)) {
                return;
            }
            synchronized (InterceptorChain.this) {
                if (finished || step != index) {
                    return;
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                next();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        }

        @Override
        public void onFail(String tip, boolean showTip, boolean canRetry) {
            if (answered.compareAndSet(false, true)) {
                fail(step, tip, showTip, canRetry);
            }
        }
    }

    public interface Callback {
        void onStart();

        /**
         * On the main thread before each step: passed steps so far, and how many there are.
         */
        void onProgress(int passed, int total);

        void onSuccess();

        void onFail(String tip, boolean showTip, boolean canRetry);
    }
}
