/*
 * Shows the stream's upload speed and a network-exception tip for the live room, polling through a
 * main-looper Handler, and relays network-change broadcasts. onViewCreated starts two
 * self-repeating messages: the speed refresh every second and the latency check every 30 seconds;
 * onViewDestroyed, onStop and onDestroy remove them. Speed and latency come from the controller
 * found under RoomControllerManager.KEY_OPEN_LIVE, so both read as 0 when that controller or its
 * engine is absent. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.BaseRoomController;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;
import com.netease.ccrlsdk.live.roomcontrollers.openlive.RoomOpenLiveController;

/**
 * 描述：网络速度控制器
 */

public final class NetworkSpeedController extends BaseRoomController {

    /**
     * The latency check hides this view only when its text is the network-exception string,
     * leaving any other text visible.
     */
    TextView liveTipView;
    private TextView speedView;

    @Override
    public final void onViewCreated(View cRoot) {
        super.onViewCreated(cRoot);
        speedView = cRoot.findViewById(R.id.tv_net_speed);
        liveTipView = cRoot.findViewById(R.id.tv_live_tip);

        // Both loops start at once; each handler case re-posts itself, so only
        // removeCallbacksAndMessages stops them, and only this method starts them again.
        checkHandler.sendEmptyMessage(CHECK_NETWORK_SPEED);
        checkHandler.sendEmptyMessage(CHECK_LIVE_STATUS);
    }

    @Override
    public final void onViewDestroyed(View cRoot) {
        super.onViewDestroyed(cRoot);
        // Drops both pending loops so no message touches the views after they are gone.
        checkHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onCreate(Intent cIntent, RecordLiveParam cRecordLiveParam) {
        super.onCreate(cIntent, cRecordLiveParam);
        // Listens on the local broadcast bus only; paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(networkReceiver, new IntentFilter("com.netease.cc.network.state.change"));
    }

    @Override
    public final void onDestroy(Intent cIntent, boolean appInit) {
        super.onDestroy(cIntent, appInit);
        checkHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(networkReceiver);
    }

    private static final int CHECK_NETWORK_SPEED = 9;
    private static final int REFRESH_SCHEDULE_DELAY = 1000;
    private static final int CHECK_LIVE_STATUS = 16;
    private static final int CHECK_LIVE_STATUS_DELAY = 30000;
    /**
     * Upload latency strictly above 200 shows the tip.
     */
    private static final int LATENCY_THRESHOLD = 200;

    private Handler checkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_LIVE_STATUS:
                    if (liveTipView != null) {
                        // Latency stays 0 when the open-live controller or its engine is missing,
                        // which never exceeds the threshold, so the tip is not shown then.
                        RoomOpenLiveController controller = (RoomOpenLiveController) findController(RoomControllerManager.KEY_OPEN_LIVE);
                        int latency = 0;
                        if (controller != null && controller.liveEngine != null) {
                            latency = controller.liveEngine.getUploadLatency();
                        }
                        // The tip needs all three: latency over the threshold, upload speed not
                        // negative, and an available network; e.g. latency 350 with speed 0 and
                        // the network up shows it.
                        if (latency > LATENCY_THRESHOLD
                                //存在推流速率
                                && getUploadSpeed() >= 0
                                //可以连接到网络
                                && NetWorkUtil.isNetworkAvailable(AppContextHolder.getContext())
                                && liveTipView != null) {
                            liveTipView.setVisibility(View.VISIBLE);
                            liveTipView.setText(ResourceUtil.getString(R.string.ccrlsdk_text_live_network_exception));
                        } else if (liveTipView.getVisibility() == View.VISIBLE
                                && liveTipView.getText() != null
                                && TextUtils.equals(liveTipView.getText().toString(), ResourceUtil.getString(R.string.ccrlsdk_text_live_network_exception))) {
                            liveTipView.setVisibility(View.GONE);
                        }
                    }
                    // Re-posted after every check, whether or not the tip changed.
                    sendEmptyMessageDelayed(CHECK_LIVE_STATUS, CHECK_LIVE_STATUS_DELAY);
                    break;
                case CHECK_NETWORK_SPEED:
                    refreshSpeed();
                    sendEmptyMessageDelayed(CHECK_NETWORK_SPEED, REFRESH_SCHEDULE_DELAY);
                    break;
            }
        }
    };

    //网络切换的回调
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.netease.cc.network.state.change".equals(intent.getAction())) {
                // A missing "networkstate" extra reads as 1.
                int type = intent.getIntExtra("networkstate", 1);
                CLog.d("RoomNetworkController", "receiveNetworkChange type = " + type);
                // Forwarded to the controller manager instead of handled here.
                controllerManager.dispatchNetworkChange(type);
            }
        }
    };

    /**
     * Hides the speed view once live is stopped; otherwise scales bytes per second: below 1024 as
     * whole bytes, below 1024*1024 as KB with one decimal, else as MB. E.g. 1536 gives "1.5KB/s"
     * and 2097152 gives "2.0MB/s".
     */
    final void refreshSpeed() {

        RoomOpenLiveController controller = (RoomOpenLiveController) findController(RoomControllerManager.KEY_OPEN_LIVE);
        if (controller != null && controller.liveStopped) {
            if (speedView != null) {
                speedView.setVisibility(View.GONE);
            }
            return;
        }

        int speed = getUploadSpeed();

        if (speedView != null) {
            speedView.setVisibility(View.VISIBLE);
            if (speed > 0) {
                if (speed < 1024) {
                    speedView.setText(String.format("%dB/s", speed));
                } else {
                    float fspeed = speed;
                    if (fspeed < 1024 * 1024) {
                        speedView.setText(String.format("%.1fKB/s", fspeed / 1024));
                    } else {
                        speedView.setText(String.format("%.1fMB/s", fspeed / (1024 * 1024)));
                    }
                }
            } else {
                // Zero or negative speed shows "0KB/s", replaced by the no-upload tip when no
                // network is available.
                speedView.setText("0KB/s");
                if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getContext())) {
                    speedView.setText(ResourceUtil.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
                }
            }
        }
    }

    @Override
    public final void onNetworkChanged(int cType) {
        super.onNetworkChanged(cType);
        // -2：网络已断开
        if (cType == -2 && speedView != null) {
            speedView.setText(ResourceUtil.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
        } else {
            refreshSpeed();
        }
    }

    /**
     * Returns 0 when no open-live controller is registered.
     */
    final int getUploadSpeed() {
        int speed = 0;
        RoomOpenLiveController controller = (RoomOpenLiveController) findController(RoomControllerManager.KEY_OPEN_LIVE);
        if (controller != null) {
            speed = controller.getUploadSpeed();
        }

        return speed;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Both loops stay stopped until onViewCreated runs again.
        checkHandler.removeCallbacksAndMessages(null);
    }
}
