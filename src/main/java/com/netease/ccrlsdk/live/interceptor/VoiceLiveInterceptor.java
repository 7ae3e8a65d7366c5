/*
 * Sends the voice-live request through VoiceLiveController with the shared reply handler; any
 * successful reply continues the chain.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.ccrlsdk.live.VoiceLiveController;

import org.json.JSONObject;

/**
 * Asks the voice node to carry the started live's audio.
 */
public final class VoiceLiveInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        // The return value is unused; the call only makes sure the controller instance exists
        // before the static send.
        VoiceLiveController.getInstance();
        VoiceLiveController.sendVoiceLiveRequest(tag, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        callback.onSuccess();
    }
}
