package com.netease.ccrlsdk.live.model;

/**
 * Asks the room to share the live; type 1 copies the share text.
 */
public class RoomShareEvent {
    public int type;

    public RoomShareEvent(int type) {
        this.type = type;
    }
}
