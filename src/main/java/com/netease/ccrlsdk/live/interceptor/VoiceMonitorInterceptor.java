/*
 * Turns on voice monitoring in the live engine and succeeds only when the engine reports that it
 * is on.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.engine.LiveEngine;

/**
 * Turns on the engine's mic level monitor for the live.
 */
public final class VoiceMonitorInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        LiveEngine engine = LiveEngine.getInstance();
        engine.setVoiceMonitoring(true);
        // The state is read back rather than assumed, so an engine that does not switch monitoring
        // on fails the chain with a retryable tip.
        if (engine.isVoiceMonitoring()) {
            callback.onSuccess();
        } else {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_av_sdk_fail), true, true);
        }
    }

    @Override
    public void release() {
    }
}
