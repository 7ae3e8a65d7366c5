/*
 * Initialises the live engine with a bitrate taken from LiveInfoManager and moves the chain on
 * only when init reports success; a failed init gives a retryable tip.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.engine.LiveEngine;

/**
 * Starts the live engine at the chosen quality (a voice live at the audio bitrate).
 */
public final class AvSdkInterceptor implements Interceptor {

    static final int VOICE_BITRATE = 64;

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        // A voice live always uses VOICE_BITRATE (64). Otherwise the chosen quality's bitrate is
        // used, or 0 when no quality is set, e.g. a screen live with quality null passes 0 to
        // init.
        int bitrate = li.isVoiceLive ? VOICE_BITRATE : (li.quality == null ? 0 : li.quality.bitrate);
        boolean ok = LiveEngine.getInstance().init(bitrate);
        CLog.i("OpenLiveInterceptorChain", "AvSdkInterceptor init bitrate:" + bitrate + " ok:" + ok);
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_av_sdk_fail), true, true);
        }
    }

    @Override
    public void release() {
    }
}
