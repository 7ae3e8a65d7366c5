/*
 * Wraps one TCP reply for a sid/cid pair, reading result, reason and serial number from its JSON;
 * a null payload is taken as a timeout and gets result -100. Callers test success() and then read
 * the "data" field as an object or an array. Any non-zero result is logged while the object is
 * built.
 */
package com.netease.cc.common.tcp.event;

import android.support.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventObject {
    public int result = -1;
    public String reason = "";
    public short sid;//用于标识通道（请求）
    public short cid;//用于标识通道（请求）
    public int serialNumber = 0;

    public static final int TCP_TIMEOUT_RESULT_CODE = -100; // tcp协议超时错误码

    public JsonData mData;//返回数据


    public EventObject(final short sid, final short cid, JsonData mData) {
        this.sid = sid;
        this.cid = cid;

        // With no payload, mData stays null, reason stays empty and serialNumber stays 0; only
        // result changes.
        if (mData == null) {
            this.result = TCP_TIMEOUT_RESULT_CODE;
        } else {
            this.mData = mData;
            // A reply without a "result" key gets -1, so it counts as a failure rather than a
            // success.
            this.result = this.mData.mJsonData.optInt("result", -1);
            this.reason = this.mData.mJsonData.optString("reason", "");
            this.serialNumber = this.mData.mJsonData.optInt("serial_number", 0);
        }

        if (result != 0) {
            Log.d("TCP", toString(), true);
        }
    }

    @Override
    public String toString() {
        return "Event{" +
                "result=" + result +
                ", serialNumber=" + serialNumber +
                ", reason='" + reason + '\'' +
                ", sid=" + (sid & 0xffff) +
                ", cid=" + (cid & 0xffff) +
                ", mData=" + (mData == null ? "null" : mData.toString()) +
                '}';
    }

    public boolean success() {
        return result == 0;
    }

    @Nullable
    public JSONObject optData() {
        if (mData == null || mData.mJsonData == null) {
            return null;
        }

        return mData.mJsonData.optJSONObject("data");
    }

    /**
     * 请求成功的data字段，请求失败为null
     */
    @Nullable
    public JSONObject optSuccData() {
        if (success()) {
            return optData();
        }
        return null;
    }

    /**
     * 请求成功，返回data字段数组
     */
    @Nullable
    public JSONArray optSuccArray() {
        // success() is true only when result is 0, and 0 can only come from a non-null payload, so
        // mData is non-null past this check.
        if (!success() || mData.mJsonData == null) {
            return null;
        }
        return mData.mJsonData.optJSONArray("data");
    }

}
