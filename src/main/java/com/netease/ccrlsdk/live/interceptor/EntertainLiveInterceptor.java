package com.netease.ccrlsdk.live.interceptor;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * Sets the started live's category (game type) and title in the live list.
 */
public final class EntertainLiveInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        LiveRoomController.getInstance().setEntertainLive(tag, li.liveId, li.gameType, li.title, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        callback.onSuccess();
    }
}
