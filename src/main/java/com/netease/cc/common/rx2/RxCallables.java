/*
 * Wraps a Callable as an Observable. fromCallable defers the call until subscription and runs it
 * again on each subscription, and SchedulerTransformers.applySchedulers sets where it runs.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.rx2.transformer.SchedulerTransformers;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Helper for create observable
 */
public final class RxCallables {

    /**
     * 由callable创建Observable并应用调度变换
     */
    public static <T> Observable<T> runAsync(final Callable<T> callable) {
        return Observable.fromCallable(callable)
                .compose(SchedulerTransformers.applySchedulers());
    }
}
