/*
 * Serializable start parameters for screen-record live: room, channel, game type, title and live
 * type, set through chained setters that each return this. Unlike LiveUserInfo, liveType here is
 * an int.
 */
package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/**
 * 录屏开播的启动参数
 */

public class RecordLiveParam implements Serializable {
    public int roomId;

    public int channelId;

    public int gametype;

    public String liveTitle;

    public int liveType;

    public RecordLiveParam roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public RecordLiveParam channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public RecordLiveParam gametype(int gametype) {
        this.gametype = gametype;
        return this;
    }

    public RecordLiveParam liveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
        return this;
    }

    public RecordLiveParam liveType(int liveType) {
        this.liveType = liveType;
        return this;
    }
}
