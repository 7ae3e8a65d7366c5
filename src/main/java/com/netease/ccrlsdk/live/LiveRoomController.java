/*
 * Builds and sends live-room requests over TCP to service 512. Each public method names its
 * command id and passes key/value pairs to send, which packs them into a JsonData and hands it to
 * TcpHelper along with the caller's tag and handler. One lazily created instance serves every
 * caller, and cancel forwards a tag to TcpHelper.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONException;

/**
 * The live-room TCP requests (service 512). Every request carries the caller's tag, so
 * cancel(tag) drops its pending answer.
 */
public final class LiveRoomController {
    private static final String TAG = "LiveRoomController";

    public static final short SID_LIVE = 512;
    public static final short CID_JOIN_CHANNEL = 1;
    public static final short CID_JOIN_IM = 2;
    public static final short CID_START_LIVE = 3;
    public static final short CID_STOP_LIVE = 4;
    public static final short CID_ENTERTAIN_LIVE = 5;
    public static final short CID_ROOM_VIDEO_STATE = 6;
    public static final short CID_CHANNEL_VOICE_MODE = 7;
    public static final short CID_MIC_SPEECH_CHECK = 8;
    public static final short CID_PRE_LIVE_CHECK = 9;
    public static final short CID_H5_POPUP = 10;
    public static final short CID_USER_CARD = 11;

    private static LiveRoomController instance;

    public static synchronized LiveRoomController getInstance() {
        if (instance == null) {
            instance = new LiveRoomController();
        }
        return instance;
    }

    // 查询频道内是否有人在直播
    public void queryRoomVideoState(String tag, long roomId, String channelId, TcpResponseHandler handler) {
        send(tag, CID_ROOM_VIDEO_STATE, handler, "room_id", roomId, "channel_id", channelId);
    }

    // 查询频道的语音模式
    public void getChannelVoiceMode(String tag, String channelId, TcpResponseHandler handler) {
        send(tag, CID_CHANNEL_VOICE_MODE, handler, "channel_id", channelId);
    }

    // 检查联麦频道能否开播
    public void checkChannelModeToMicSpeech(String tag, String channelId, TcpResponseHandler handler) {
        send(tag, CID_MIC_SPEECH_CHECK, handler, "channel_id", channelId);
    }

    // 开播前检查：封禁、默认频道
    public void preLiveCheck(String tag, int uid, String gameType, TcpResponseHandler handler) {
        send(tag, CID_PRE_LIVE_CHECK, handler, "uid", uid, "gametype", gameType);
    }

    // 开播前的公告页
    public void queryH5Popup(String tag, int uid, String gameType, TcpResponseHandler handler) {
        send(tag, CID_H5_POPUP, handler, "uid", uid, "gametype", gameType);
    }

    // mode 1 录屏，2 语音
    public void joinChannel(String tag, long roomId, String channelId, int mode, TcpResponseHandler handler) {
        send(tag, CID_JOIN_CHANNEL, handler, "room_id", roomId, "channel_id", channelId, "mode", mode);
    }

    public void joinIm(String tag, long roomId, String channelId, TcpResponseHandler handler) {
        send(tag, CID_JOIN_IM, handler, "room_id", roomId, "channel_id", channelId);
    }

    public void startLive(String tag, long roomId, String channelId, String title, String gameType, int bitrate, TcpResponseHandler handler) {
        // uid is read from UserConfig here, while preLiveCheck and queryH5Popup take it from the
        // caller.
        send(tag, CID_START_LIVE, handler, "uid", UserConfig.getUserIntUID(), "room_id", roomId, "channel_id", channelId, "title", title, "gametype", gameType, "bitrate", bitrate);
    }

    public void stopLive(String tag, long roomId, String channelId, String liveId, TcpResponseHandler handler) {
        // LiveInfoManager.stopLive calls this with a null handler.
        send(tag, CID_STOP_LIVE, handler, "room_id", roomId, "channel_id", channelId, "live_id", liveId);
    }

    // 娱乐直播信息：分类与标题
    public void setEntertainLive(String tag, String liveId, String gameType, String title, TcpResponseHandler handler) {
        send(tag, CID_ENTERTAIN_LIVE, handler, "live_id", liveId, "gametype", gameType, "title", title);
    }

    // 主播名片
    public void queryUserCard(String tag, String uid, TcpResponseHandler handler) {
        // uid is a String here, whereas the other requests send an int, so the JSON value type
        // differs.
        send(tag, CID_USER_CARD, handler, "uid", uid);
    }

    public void cancel(String tag) {
        // Uses the same tag that send passes to TcpHelper.
        TcpHelper.getInstance().cancel(tag);
    }

    /**
     * keyValues alternate between a key and its value. Each key must be a String, or the cast
     * below throws ClassCastException.
     */
    private void send(String tag, short cid, TcpResponseHandler handler, Object... keyValues) {
        JsonData data = JsonData.obtain();
        try {
            // The i + 1 < length test drops an odd trailing item; for example, five items put two
            // pairs and skip the fifth.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.mJsonData.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            CLog.e(TAG, e);
            return;
        }
        CLog.i(TAG, "send 512/" + cid + " " + data.mJsonData);
        TcpHelper.getInstance().send(tag, SID_LIVE, cid, data, true, false, handler);
    }
}
