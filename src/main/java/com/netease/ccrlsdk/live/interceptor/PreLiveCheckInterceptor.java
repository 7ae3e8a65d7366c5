/*
 * Sends a pre-live check for this user and game type, then parses the reply's data object into
 * FastLiveInfo. The result either fails the chain or stores the default channel's rid and cid as
 * the live's room and channel. A missing or unparsable data block is a retryable failure. A ban,
 * or no channel the user can open, is a failure that cannot be retried.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;
import com.netease.ccrlsdk.live.model.FastLiveInfo;

import org.json.JSONObject;

/**
 * Asks the server whether this user may open a live now: a banned user fails, and so does one
 * with no channel to live in. The default channel becomes the live's room and channel.
 */
public final class PreLiveCheckInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        LiveRoomController.getInstance().preLiveCheck(tag, UserConfig.getUserIntUID(), LiveInfoManager.getInstance().gameType, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, Callback callback) {
        JSONObject data = reply.optJSONObject("data");
        // A null data object skips parsing and is treated like an unparsable reply.
        FastLiveInfo info = data == null ? null : JsonModel.parseObject(data, FastLiveInfo.class);
        if (info == null) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request), true, true);
        } else if (info.isBanLive) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_live_banned), true, false);
        } else if (!info.canOpenLive()) {
            String msg = info.defaultChannelInfo != null ? info.defaultChannelInfo.msg : null;
            // The server's own message is preferred. A null or empty msg, or no default channel
            // info, falls back to the local no-channel tip.
            callback.onFail(msg == null || msg.isEmpty() ? ResourceUtil.getString(R.string.ccrlsdk_tips_no_live_channel) : msg, true, false);
        } else {
            LiveInfoManager.getInstance().roomId = info.defaultChannelInfo.rid;
            // cid is stored in its string form because channelId is a String, e.g. cid 123 becomes
            // "123".
            LiveInfoManager.getInstance().channelId = String.valueOf(info.defaultChannelInfo.cid);
            callback.onSuccess();
        }
    }
}
