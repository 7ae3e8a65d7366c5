/*
 * Gson-mapped live-opening info: ban flag, report type, two signed flags and the default channel,
 * which decides through canOpenLive whether live can be opened.
 */
package com.netease.ccrlsdk.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FastLiveInfo implements Serializable {

    /**
     * The value of gameSigned or entSigned that means signed.
     */
    public static final int VALUE_SIGNED = 1;

    @SerializedName("is_ban_live")
    public boolean isBanLive;               //是否封禁直播

    @SerializedName("livetype")
    public String liveType;                 //直播上报类型

    @SerializedName("game_signed")
    public int gameSigned;                  //签约标识 1-已签约 0-未签约

    @SerializedName("ent_signed")
    public int entSigned;                   //签约标识 1-已签约 0-未签约

    @SerializedName("default_cinfo")
    public DefaultChannelInfo defaultChannelInfo;   //频道信息

    public int liveTemplate;    //直播间模板

    /**
     * True only when channel info arrived and both its room number and channel id are non-zero;
     * e.g. rid 1234 with cid 0 gives false.
     */
    public boolean canOpenLive() {
        return defaultChannelInfo != null && defaultChannelInfo.isValid();
    }

    @Override
    public String toString() {
        return "FastLiveInfo{" +
                "defaultChannelInfo=" + defaultChannelInfo +
                ", liveType=" + liveType +
                ", entSigned=" + entSigned +
                ", gameSigned=" + gameSigned +
                ", isBanLive=" + isBanLive +
                '}';
    }

    /**
     * Nested channel block of the response; livePriv and msg are carried along but isValid ignores
     * them.
     */
    public static class DefaultChannelInfo implements Serializable {

        @SerializedName("channel_name")
        public String channelName;     //频道名称

        public int rid;         //直播房间号

        public int cid;         //直播频道id

        @SerializedName("live_priv")
        public boolean livePriv;

        public String msg;

        boolean isValid() {
            return rid != 0 && cid != 0;
        }

        @Override
        public String toString() {
            return "DefaultChannelInfo{" +
                    "rid=" + rid +
                    ", cid=" + cid +
                    ", channelName=" + channelName +
                    "， msg=" + msg +
                    "， livePriv=" + livePriv +
                    '}';
        }
    }
}
