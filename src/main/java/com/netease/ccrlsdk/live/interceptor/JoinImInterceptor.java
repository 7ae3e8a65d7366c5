package com.netease.ccrlsdk.live.interceptor;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * Joins the room's chat, so the room gets its viewer and fans pushes.
 */
public final class JoinImInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        LiveRoomController.getInstance().joinIm(tag, li.roomId, li.channelId, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        callback.onSuccess();
    }
}
