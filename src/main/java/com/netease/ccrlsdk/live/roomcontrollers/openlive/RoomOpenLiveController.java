package com.netease.ccrlsdk.live.roomcontrollers.openlive;

import android.content.Intent;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.BaseRoomController;

/**
 * The screen live itself in the room: its engine (upload speed, latency) and stopping it.
 */
public final class RoomOpenLiveController extends BaseRoomController {

    public LiveEngine liveEngine;
    public boolean liveStopped;

    @Override
    public void onCreate(Intent intent, RecordLiveParam param) {
        super.onCreate(intent, param);
        liveEngine = LiveEngine.getInstance();
        liveStopped = !LiveInfoManager.getInstance().isLiving();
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
        liveStopped = true;
        LiveInfoManager.getInstance().stopLive();
    }
}
