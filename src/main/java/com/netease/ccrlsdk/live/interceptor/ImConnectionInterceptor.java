/*
 * Passes at once when the TCP client is already connected. Otherwise it starts the client, and a
 * daemon waiter thread polls isConnected every POLL_INTERVAL ms until the client connects, the
 * TCPClient.CONNECT_TIMEOUT deadline passes, or release is called. The waiter answers the callback
 * from its own thread and gives no answer after release.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

/**
 * The live talks to the server over the TCP connection: it passes when the connection is up, or
 * comes up within the connect timeout after (re)starting the client.
 */
public final class ImConnectionInterceptor implements Interceptor {

    private static final long POLL_INTERVAL = 100;

    /**
     * Volatile because release sets it on the caller's thread while the waiter reads it in its
     * loop.
     */
    private volatile boolean released;

    @Override
    public void intercept(final Callback callback) {
        final TCPClient client = TCPClient.getInstance();
        if (client.isConnected()) {
            callback.onSuccess();
            return;
        }
        CLog.i("OpenLiveInterceptorChain", "ImConnectionInterceptor not connected, connecting");
        // Cleared before each wait so a release from an earlier run does not silence this one.
        released = false;
        client.start();
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                // The deadline is fixed once, so the loop checks the connection about
                // CONNECT_TIMEOUT / POLL_INTERVAL times at most.
                long deadline = System.currentTimeMillis() + TCPClient.CONNECT_TIMEOUT;
                while (!client.isConnected() && !released && System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait without answering the callback.
                        return;
                    }
                }
                // After release the chain no longer wants an answer, so none is given even if the
                // connection came up.
                if (released) {
                    return;
                }
                if (client.isConnected()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_im_disconnected), true, true);
                }
            }
        }, "ImConnectionInterceptor");
        // Daemon, so a waiter still polling does not keep the process's VM from exiting.
        waiter.setDaemon(true);
        waiter.start();
    }

    @Override
    public void release() {
        released = true;
    }
}
