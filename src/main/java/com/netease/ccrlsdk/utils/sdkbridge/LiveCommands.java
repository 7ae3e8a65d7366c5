package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's commands about the live itself, the same for both live types.
 */
final class LiveCommands {

    private LiveCommands() {
    }

    /**
     * Replies with "data": the live's state, ids and numbers as a JSON string.
     */
    static String getLiveInfo(JSONObject request) throws JSONException {
        LiveInfoManager info = LiveInfoManager.getInstance();
        JSONObject data = new JSONObject();
        data.put(SdkConstants.LIVE_TYPE, info.isVoiceLive ? SdkConstants.LIVE_TYPE_AUDIO : SdkConstants.LIVE_TYPE_VIDEO);
        data.put("liveStatus", info.liveStatus.intValue());
        data.put("isLiving", info.isLiving());
        data.put("roomId", info.getRoomId());
        data.put("channelId", info.channelId);
        data.put("liveId", info.liveId);
        data.put("gameType", info.gameType);
        data.put("title", info.getTitle());
        data.put("duration", info.getDuration());
        data.put("fansCount", info.getFansCount());
        return success(request, data);
    }

    /**
     * Takes the room keys the game sends (mainTag, subTag and coverUrl into the init config, the
     * live title into LiveInfoManager) and replies with the room info now in force.
     */
    static String setRoomInfo(JSONObject request) throws JSONException {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        config.mainTag = request.optString("mainTag", config.mainTag);
        config.subTag = request.optString("subTag", config.subTag);
        config.coverUrl = request.optString("coverUrl", config.coverUrl);
        LiveInfoManager info = LiveInfoManager.getInstance();
        info.title = request.optString("title", info.title);
        JSONObject data = new JSONObject();
        data.put("mainTag", config.mainTag);
        data.put("subTag", config.subTag);
        data.put("coverUrl", config.coverUrl);
        data.put("title", info.title);
        return success(request, data);
    }

    private static String success(JSONObject request, JSONObject data) {
        return SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, request.optString(SdkConstants.FUNC))
                .put(SdkConstants.STATE, SdkConstants.RESULT_SUCCESS)
                .put(SdkConstants.DATA, data.toString())
                .build();
    }
}
