/*
 * Links an Rx subscription to an HTTP RequestCall, so disposing the subscription cancels the
 * underlying OkHttp call and updates the RequestCall state. The disposed flag is read from the
 * emitter.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.call.RequestCall;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

/**
 * Rx Http Call disposable
 */
public final class HttpCallDisposable implements Disposable {

    final RequestCall call;
    final ObservableEmitter emitter;

    public HttpCallDisposable(RequestCall call, ObservableEmitter emitter) {
        this.call = call;
        this.emitter = emitter;
    }

    @Override
    public final void dispose() {
        RequestCall requestCall = call;
        // A call with no rawCall yet has nothing to cancel, so only the log line runs.
        if (requestCall.rawCall != null) {
            requestCall.rawCall.cancel();
            // 取消后的状态值
            requestCall.state = 4;
        }
        Log.d("TAG_RX2", "cancel http:" + call.getUrl());
    }

    @Override
    public final boolean isDisposed() {
        // Reports the emitter's state, not whether dispose ran on this object.
        return emitter.isDisposed();
    }
}
