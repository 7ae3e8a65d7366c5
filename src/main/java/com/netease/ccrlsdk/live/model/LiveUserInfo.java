/*
 * Mutable bag of live parameters, filled through chained setters that each assign one field and
 * return this, then serialized by getJson into a JSONObject whose keys mostly lower-case the field
 * names. toString reuses getJson, so printing yields the same JSON text, or an empty string if
 * building it failed.
 */
package com.netease.ccrlsdk.live.model;

import com.netease.cc.common.log.CLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：直播参数信息
 */
public class LiveUserInfo {

    private static final String TAG = "LiveUserInfo";

    public int ccid; //cc号
    public int uid; //用户id
    public int eid;
    public int context;
    public int roomId; //房间id
    public int channelId; //频道id
    public int transformerId;
    public int gameType; //游戏id
    public int record;
    public int captureType;
    public String liveType;
    /**
     * Sent under the key "sid", not "deviceSN".
     */
    public String deviceSN; //设备ID
    public String deviceName; //设备名
    public String title; //开播时的设置的标题
    public String src;
    public String clientType;

    /**
     * Setters chain, e.g. new LiveUserInfo().ccid(1).roomId(2); any field left unset keeps its
     * default of 0 or null.
     */
    public LiveUserInfo ccid(int ccid) {
        this.ccid = ccid;
        return this;
    }

    public LiveUserInfo uid(int uid) {
        this.uid = uid;
        return this;
    }

    public LiveUserInfo eid(int eid) {
        this.eid = eid;
        return this;
    }

    public LiveUserInfo context(int context) {
        this.context = context;
        return this;
    }

    public LiveUserInfo roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public LiveUserInfo channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public LiveUserInfo transformerId(int transformerId) {
        this.transformerId = transformerId;
        return this;
    }

    public LiveUserInfo gameType(int gameType) {
        this.gameType = gameType;
        return this;
    }

    public LiveUserInfo record(int record) {
        this.record = record;
        return this;
    }

    public LiveUserInfo captureType(int captureType) {
        this.captureType = captureType;
        return this;
    }

    public LiveUserInfo liveType(String liveType) {
        this.liveType = liveType;
        return this;
    }

    public LiveUserInfo deviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
        return this;
    }

    public LiveUserInfo deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LiveUserInfo title(String title) {
        this.title = title;
        return this;
    }

    public LiveUserInfo src(String src) {
        this.src = src;
        return this;
    }

    public LiveUserInfo clientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = getJson();
        // Falls back to "" so toString never returns null.
        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * Builds a fresh JSONObject on each call, so callers can modify it without touching this
     * object. Int fields are always written, 0 if unset; org.json drops a key when put receives
     * null, so unset String fields are absent. Returns null only after a JSONException has been
     * logged.
     */
    public JSONObject getJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ccid", ccid);
            jsonObject.put("uid", uid);
            jsonObject.put("eid", eid);
            jsonObject.put("context", context);
            // Keys differ from field names from here on: roomId becomes "roomid", channelId
            // "channelid", captureType "capture_type", clientType "client_type".
            jsonObject.put("roomid", roomId);
            jsonObject.put("channelid", channelId);
            jsonObject.put("transformerid", transformerId);
            jsonObject.put("gametype", gameType);
            jsonObject.put("record", record);
            jsonObject.put("capture_type", captureType);
            jsonObject.put("livetype", liveType);
            jsonObject.put("sid", deviceSN);
            jsonObject.put("devicename", deviceName);
            jsonObject.put("title", title);
            jsonObject.put("src", src);
            jsonObject.put("client_type", clientType);
            return jsonObject;
        } catch (JSONException e) {
            CLog.w(TAG, "getJson error" , e);
        }
        return null;
    }
}
