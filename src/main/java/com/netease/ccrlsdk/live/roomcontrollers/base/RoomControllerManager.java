/*
 * Builds the four room controllers in the constructor, stores them in a LinkedHashMap under string
 * keys, and attaches each one to this manager so any controller can reach another through
 * findController. The dispatch methods pass each room lifecycle event to every controller in
 * insertion order, so the open-live controller hears each event before the network speed, share
 * and viewer controllers.
 */
package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.NetworkSpeedController;
import com.netease.ccrlsdk.live.roomcontrollers.OpenLiveShareController;
import com.netease.ccrlsdk.live.roomcontrollers.RoomViewerController;
import com.netease.ccrlsdk.live.roomcontrollers.openlive.RoomOpenLiveController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the live room's controllers under the keys they look each other up by, and passes the
 * room's life (create, view, stop, destroy, network changes) to each in creation order.
 */
public class RoomControllerManager {

    /**
     * Controllers look each other up with these constants; any other key passed to findController
     * yields null.
     */
    public static final String KEY_OPEN_LIVE = "roomcontrollers.RoomOpenLiveController";
    public static final String KEY_NETWORK_SPEED = "roomcontrollers.NetworkSpeedController";
    public static final String KEY_OPEN_LIVE_SHARE = "roomcontrollers.OpenLiveShareController";
    public static final String KEY_ROOM_VIEWER = "roomcontrollers.RoomViewerController";

    /**
     * LinkedHashMap keeps insertion order, and every dispatch uses that order.
     */
    private final Map<String, BaseRoomController> controllers = new LinkedHashMap<>();

    public RoomControllerManager() {
        controllers.put(KEY_OPEN_LIVE, new RoomOpenLiveController());
        controllers.put(KEY_NETWORK_SPEED, new NetworkSpeedController());
        controllers.put(KEY_OPEN_LIVE_SHARE, new OpenLiveShareController());
        controllers.put(KEY_ROOM_VIEWER, new RoomViewerController());
        // attach runs only after all four controllers are in the map, so each controller's
        // onAttach can already find its siblings.
        for (BaseRoomController c : all()) {
            c.attach(this);
        }
    }

    /**
     * Returns null for an unknown key; BaseRoomController.findController also returns null before
     * attach.
     */
    public BaseRoomController findController(String key) {
        return controllers.get(key);
    }

    /**
     * A snapshot list, so each dispatch walks the controllers as they were when it began.
     */
    private List<BaseRoomController> all() {
        return new ArrayList<>(controllers.values());
    }

    /**
     * Each event goes to the controllers one after another. Nothing is caught, so an exception
     * from one controller stops the rest of that dispatch.
     */
    public void dispatchCreate(Intent intent, RecordLiveParam param) {
        for (BaseRoomController c : all()) {
            c.onCreate(intent, param);
        }
    }

    public void dispatchViewCreated(View root) {
        for (BaseRoomController c : all()) {
            c.onViewCreated(root);
        }
    }

    public void dispatchViewDestroyed(View root) {
        for (BaseRoomController c : all()) {
            c.onViewDestroyed(root);
        }
    }

    public void dispatchStop() {
        for (BaseRoomController c : all()) {
            c.onStop();
        }
    }

    public void dispatchDestroy(Intent intent, boolean appInit) {
        for (BaseRoomController c : all()) {
            c.onDestroy(intent, appInit);
        }
    }

    public void dispatchNetworkChange(int type) {
        for (BaseRoomController c : all()) {
            c.onNetworkChanged(type);
        }
    }
}
