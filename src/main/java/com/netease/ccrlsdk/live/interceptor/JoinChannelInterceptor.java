/*
 * Sends a join-channel request with the live's current room and channel. On success it copies the
 * server's room_id and channel_id back into LiveInfoManager for the later steps.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * Joins the live's channel (mode 1 screen, 2 voice); the server's room and channel become the
 * live's.
 */
public final class JoinChannelInterceptor extends TcpStepInterceptor {

    /**
     * Sent unchanged to joinChannel: 1 for a screen live, 2 for a voice live.
     */
    public int mode = 1;

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        LiveRoomController.getInstance().joinChannel(tag, li.roomId, li.channelId, mode, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        // The current values act as fallbacks, so a reply that omits either key keeps the old room
        // or channel.
        li.roomId = reply.optLong("room_id", li.roomId);
        li.channelId = reply.optString("channel_id", li.channelId);
        callback.onSuccess();
    }
}
