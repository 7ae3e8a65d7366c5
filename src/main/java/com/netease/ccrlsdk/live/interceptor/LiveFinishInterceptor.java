package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Last step of a chain that has no screen to finish it: the live counts as started (duration,
 * openLiveEvent) on the main thread.
 */
abstract class LiveFinishInterceptor implements Interceptor {

    @Override
    public void intercept(final Callback callback) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LiveInfoManager.getInstance().onLiveStarted();
                callback.onSuccess();
            }
        });
    }

    @Override
    public void release() {
    }
}
