/*
 * Keeps the live room's viewer count and the user's own fan count current from TCP broadcasts.
 * onAttach subscribes both tags on TcpHelper with one handler and onDestroy cancels them by tag. A
 * room-user response stores the score string and posts message 17 to a main-looper Handler, which
 * formats it into the viewer text; onViewCreated shows a score that arrived before the view
 * existed. Fan responses update LiveInfoManager only when the uid is the current user's.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.roomcontrollers.base.BaseRoomController;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 描述：直播间观众人数控制器
 */
public final class RoomViewerController extends BaseRoomController {

    TextView viewerNumView;
    /**
     * Last score string from a successful room-user response, null until then; kept so a view
     * created later can show it.
     */
    String channelScore;

    @Override
    public final void onAttach() {
        super.onAttach();
        // Both subscriptions share tcpHandler, which dispatches by tag.
        TcpHelper.getInstance().recvBroadcast(
                "TAG_REFRESH_ROOM_USER",
                (short) 6144,
                (short) 10,
                true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast(
                "TAG_FETCH_USER_FANS_OR_BC",
                (short) 6144,
                (short) 59,
                true, tcpHandler);
    }

    @Override
    public final void onViewCreated(View cRoot) {
        super.onViewCreated(cRoot);
        viewerNumView = cRoot.findViewById(R.id.tv_viewer_num);

        // Shows a score received before the view existed; without this the count would wait for
        // the next broadcast.
        if (channelScore != null) {
            viewerNumView.setText(formatViewerCount(channelScore));
        }
    }

    @Override
    public final void onDestroy(Intent cIntent, boolean appInit) {
        super.onDestroy(cIntent, appInit);
        TcpHelper.getInstance().cancel("TAG_REFRESH_ROOM_USER");
        TcpHelper.getInstance().cancel("TAG_FETCH_USER_FANS_OR_BC");
        // Drops a pending 17 so it cannot update a destroyed view.
        scoreHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    final Handler scoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Reads the latest channelScore when handled, so a burst of updates shows the newest
            // value.
            if (msg.what == 17) {
                if (viewerNumView != null) {
                    viewerNumView.setText(formatViewerCount(channelScore));
                }
            }
        }
    };

    /**
     * An empty string counts as 0; otherwise it must parse as a float. Values above 9999 show in
     * units of 10000 with one decimal, rounded half up: "123456" gives "12.3w". Smaller values
     * drop any fraction: "12.7" gives "12".
     */
    public static String formatViewerCount(String viewerNumStr) {
        float viewerCount = NumberParser.isEmpty(viewerNumStr) ? 0 : Float.valueOf(viewerNumStr);
        if (viewerCount > 9999) {
            return String.format("%1$sw", new BigDecimal(viewerCount / 10000).setScale(1, RoundingMode.HALF_UP));
        }
        return String.valueOf((int) viewerCount);
    }

    TcpResponseHandler tcpHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            switch (tag) {

                // 刷新观众人数
                case "TAG_REFRESH_ROOM_USER":
                    Log.i("RoomViewerController", "刷新观众人数 = " + jsonData.toString(), false);
                    // A non-zero result keeps the previous score and posts nothing.
                    if (jsonData.mJsonData.optInt("result") == 0) {
                        channelScore = jsonData.mJsonData.optString("score");

                        Log.i("RoomViewerController", "living room manager TAG_REFRESH_ROOM_USER channelScore = " + channelScore, false);

                        // Posting rather than setting the text here keeps view access on the main
                        // looper.
                        Message.obtain(scoreHandler, 17).sendToTarget();
                    }
                    break;

                // 刷新粉丝人数
                case "TAG_FETCH_USER_FANS_OR_BC":
                    Log.i("RoomViewerController", "刷新粉丝人数 = " + jsonData.toString(), false);
                    // Both sids apply the same rule: result 0 and a uid equal to the current
                    // user's uid, compared as strings.
                    if (sid == 6144) {
                        if (jsonData.mJsonData.optInt("result") == 0) {
                            String cuid = jsonData.mJsonData.optString("uid");
                            if (cuid.equals(UserInfoManager.getInstance().uid)) {//返回是自己数据，需要更新自己的粉丝人数
                                String fansCount = jsonData.mJsonData.optString("follower_num");
                                // E.g. follower_num "88" sets the fans count to 88.
                                LiveInfoManager.getInstance().setFansCount(NumberParser.parseInt(fansCount));
                            }
                        }

                    } else if (sid == -24574) {
                        if (jsonData.mJsonData.optInt("result") == 0 &&
                                jsonData.mJsonData.optString("uid").equals(UserInfoManager.getInstance().uid)) {// 过滤非自己的数据
                            String fansCount = jsonData.mJsonData.optString("follower_num");
                            LiveInfoManager.getInstance().setFansCount(NumberParser.parseInt(fansCount));
                        }
                    }

                    break;
            }
        }
    };
}
