/*
 * Asks the server to start the live with the room, channel, title, game type and bitrate from
 * LiveInfoManager. A reply with a non-empty live_id is stored as the live's id. For a screen live
 * the engine then starts pushing to the reply's push_url, and the chain continues only if the push
 * starts.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;
import com.netease.ccrlsdk.live.engine.LiveEngine;

import org.json.JSONObject;

/**
 * The server starts the live and gives its id and push address; a screen live's engine starts
 * pushing there.
 */
public final class StartLiveInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        // Voice lives and lives with no chosen quality send bitrate 0; unlike AvSdkInterceptor,
        // the voice bitrate is not sent here.
        int bitrate = li.isVoiceLive || li.quality == null ? 0 : li.quality.bitrate;
        LiveRoomController.getInstance().startLive(tag, li.roomId, li.channelId, li.title, li.gameType, bitrate, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        String liveId = reply.optString("live_id");
        // A success reply without live_id is treated as a failed request.
        if (liveId.isEmpty()) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request), true, true);
            return;
        }
        LiveInfoManager li = LiveInfoManager.getInstance();
        li.liveId = liveId;
        // liveId is set before the push, so it stays set even when startPush fails. A voice live
        // skips pushing.
        if (!li.isVoiceLive && !LiveEngine.getInstance().startPush(reply.optString("push_url"))) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_av_sdk_fail), true, true);
            return;
        }
        callback.onSuccess();
    }
}
