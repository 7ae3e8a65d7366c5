/*
 * Runs one TCP request per subscription. subscribe sends the params through TcpHelper under the
 * given key and adapts the TcpResponseHandler callbacks to the emitter. A response becomes one
 * JSONObject followed by completion, and a timeout becomes a TCPTimeoutException. It then installs
 * a TcpRequestDisposable so that disposing the subscriber cancels the request.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.rx2.exception.TCPTimeoutException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

import org.json.JSONObject;

/**
 * TCP请求承载
 */
final class TcpRequestOnSubscribe implements ObservableOnSubscribe<JSONObject> {

    final short serviceId;
    final short commandId;
    final Map params;
    final boolean needAck;
    final String key;

    TcpRequestOnSubscribe(String key, short serviceId, short commandId, Map params) {
        this.key = key;
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.params = params;
        // Acknowledgement is never requested by this class; needAck is false for every instance.
        this.needAck = false;
    }

    @Override
    public final void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
        TcpHelper.getInstance().send(
                key,
                serviceId,
                commandId,
                JsonData.obtain(params),
                true,
                needAck,
                new TcpResponseHandler() {
                    @Override
                    public final void onResponse(String key, final short sid, short cid, final JsonData data) {
                        // Callbacks can arrive after the subscriber has disposed; this check stops
                        // emitting to it then.
                        if (!emitter.isDisposed()) {
                            // One response ends the stream, so the Observable emits at most one
                            // value.
                            emitter.onNext(data.mJsonData);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public final void onTimeout(String key, short sid, short cid) {

                        if (!emitter.isDisposed()) {
                            // The exception carries the request params and the ids from the
                            // callback for the error handler.
                            emitter.onError(new TCPTimeoutException(params, sid, cid));
                        }
                    }
                }
        );

        // 取消订阅时取消TCP请求
        emitter.setDisposable(new TcpRequestDisposable(serviceId, commandId, key, emitter));
    }


}
