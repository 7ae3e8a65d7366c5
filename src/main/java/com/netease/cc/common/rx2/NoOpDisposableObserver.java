/*
 * Base observer for subscribers that only need onNext: subclasses supply onNext, while errors and
 * completion are silently ignored.
 */
package com.netease.cc.common.rx2;

import io.reactivex.observers.DisposableObserver;

/**
 * 不需要处理onNext的DisposableObserver
 */
public abstract class NoOpDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        // do nothing
    }

    @Override
    public void onComplete() {
        // do nothing
    }
}
