/*
 * Gives an RxJava ObservableTransformer that subscribes the upstream on the io scheduler and
 * delivers every item, error and completion on the Android main thread.
 */
package com.netease.cc.common.rx2.transformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在io线程执行，在主线程回调
 */
public final class SchedulerTransformers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn chooses where the source's work runs and observeOn chooses where
                // downstream observers receive it, so the order of the two calls does not matter
                // here.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
