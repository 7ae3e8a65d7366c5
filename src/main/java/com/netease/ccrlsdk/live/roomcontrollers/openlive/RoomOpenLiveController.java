/*
 * Holds the room's live engine and a stopped flag, and turns default-network changes into a local
 * broadcast with networkstate 1 when a network is available and -2 when it is lost. onCreate takes
 * the engine singleton, seeds the flag from LiveInfoManager and registers the callback. onDestroy
 * unregisters that same callback instance, so the two calls must run as a pair. stopLive forwards
 * to LiveInfoManager at most once per controller.
 */
package com.netease.ccrlsdk.live.roomcontrollers.openlive;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.utils.app.AppContextHolder;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.BaseRoomController;

/**
 * The screen live itself in the room: its engine (upload speed, latency), the network changes it
 * tells the room about (local broadcast "com.netease.cc.network.state.change", networkstate 1 up,
 * -2 lost) and stopping it.
 */
public final class RoomOpenLiveController extends BaseRoomController {

    /**
     * Null until onCreate runs, which is why getUploadSpeed returns 0 before then.
     */
    public LiveEngine liveEngine;
    public boolean liveStopped;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            sendNetworkState(1);
        }

        @Override
        public void onLost(Network network) {
            sendNetworkState(-2);
        }
    };

    @Override
    public void onCreate(Intent intent, RecordLiveParam param) {
        super.onCreate(intent, param);
        liveEngine = LiveEngine.getInstance();
        // A live that is not running when the room is created counts as already stopped, so
        // stopLive then does nothing.
        liveStopped = !LiveInfoManager.getInstance().isLiving();
        connectivity().registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void onDestroy(Intent intent, boolean appInit) {
        super.onDestroy(intent, appInit);
        connectivity().unregisterNetworkCallback(networkCallback);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Static because it needs only the app context; receivers registered for the action read the
     * state from the int extra.
     */
    private static void sendNetworkState(int state) {
        Intent intent = new Intent("com.netease.cc.network.state.change");
        intent.putExtra("networkstate", state);
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
    }

    /**
     * Bytes per second the engine uploads; 0 before the room is created.
     */
    public int getUploadSpeed() {
        return liveEngine == null ? 0 : liveEngine.getUploadSpeed();
    }

    public void stopLive() {
        if (liveStopped) {
            return;
        }
        // Set before the stop call, so a repeated call returns early even if the first call
        // throws.
        liveStopped = true;
        LiveInfoManager.getInstance().stopLive();
    }
}
