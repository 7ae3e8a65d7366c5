/*
 * Runs a background HandlerThread that receives finished NpmInfo records through dispatch. For
 * each record it passes the record's JSON to the data callback and then the record itself to
 * NpmManager's observers, both on this thread. startHandler must run first: until then handler is
 * null and dispatched records are dropped.
 */
package com.netease.epay.sdk.base.npm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * npm数据线程
 */
public class NpmHandlerThread extends HandlerThread implements NpmDispatcher {
    private Handler handler;
    private NpmManager manager;
    private NpmDataCallback callback;

    public NpmHandlerThread(NpmManager manager, NpmDataCallback callback) {
        super("OkHttpNpmHandlerThread");
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void startHandler() {
        // isAlive keeps a second call from starting the thread again. getLooper waits until the
        // started thread has prepared its looper, so handler is ready when startHandler returns.
        if (!isAlive()) {
            start();
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    final NpmInfo npmInfo = (NpmInfo) msg.obj;

                    if (NpmHandlerThread.this.callback != null) {
                        NpmHandlerThread.this.callback.onData(npmInfo.toJSON());
                    }

                    if (NpmHandlerThread.this.manager != null) {
                        NpmHandlerThread.this.manager.notifyObservers(npmInfo);
                    }
                }
            };
        }
    }

    @Override
    public boolean isRunning() {
        // NpmEventListener only creates records while this returns true.
        return isAlive();
    }

    @Override
    public void dispatch(NpmInfo npmInfo) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = npmInfo;
            handler.sendMessage(msg);
        }
    }
}
