package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.model.RecordLiveParam;

/**
 * One part of the live room. RoomControllerManager creates it, hands it the manager and calls
 * each hook in the room's life; a controller finds its siblings by their key.
 */
public abstract class BaseRoomController {

    protected RoomControllerManager controllerManager;

    final void attach(RoomControllerManager manager) {
        controllerManager = manager;
        onAttach();
    }

    public BaseRoomController findController(String key) {
        return controllerManager == null ? null : controllerManager.findController(key);
    }

    public void onAttach() {
    }

    public void onCreate(Intent intent, RecordLiveParam param) {
    }

    public void onViewCreated(View root) {
    }

    public void onViewDestroyed(View root) {
    }

    public void onStop() {
    }

    public void onDestroy(Intent intent, boolean appInit) {
    }

    public void onNetworkChanged(int type) {
    }
}
