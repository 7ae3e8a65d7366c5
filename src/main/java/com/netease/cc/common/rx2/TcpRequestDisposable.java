/*
 * Disposable for one TCP request: dispose asks TcpHelper to cancel the pending request registered
 * under the service id, command id and unique key, and isDisposed mirrors the emitter.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

final class TcpRequestDisposable implements Disposable {
    final short serviceId;
    final short commandId;
    final String key;
    final ObservableEmitter emitter;

    TcpRequestDisposable(short serviceId, short commandId, String key, ObservableEmitter rxEmitter) {
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.key = key;
        this.emitter = rxEmitter;
    }

    @Override
    public final void dispose() {
        // These three values must match those given to TcpHelper.send in TcpRequestOnSubscribe for
        // the right request to be cancelled.
        TcpHelper.getInstance().cancelSingleTag(serviceId, commandId, key);
    }

    @Override
    public final boolean isDisposed() {
        return emitter.isDisposed();
    }
}
