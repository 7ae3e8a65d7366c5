/*
 * Holds one JSON object as the body of a TCP packet. It has factories for an empty object or one
 * built from a Map, plus helpers for the reply convention: result 0 means success and the payload
 * sits under data.
 */
package com.netease.cc.common.tcp;

import org.json.JSONObject;

import java.util.Map;

/**
 * TCP包体：请求和回包都是一个JSON对象
 */
public class JsonData {

    public JSONObject mJsonData;

    public static JsonData obtain() {
        JsonData jsonData = new JsonData();
        jsonData.mJsonData = new JSONObject();
        return jsonData;
    }

    /**
     * map的key按String写入
     */
    public static JsonData obtain(Map map) {
        JsonData jsonData = new JsonData();
        // A null map gives an empty object instead of failing.
        jsonData.mJsonData = map == null ? new JSONObject() : new JSONObject(map);
        return jsonData;
    }

    /**
     * 回包result为0才算成功
     */
    public boolean success() {
        // A missing result defaults to -1, so a reply without it counts as a failure.
        return mJsonData != null && mJsonData.optInt("result", -1) == 0;
    }

    public JSONObject optData() {
        return mJsonData == null ? null : mJsonData.optJSONObject("data");
    }

    @Override
    public String toString() {
        return mJsonData == null ? "null" : mJsonData.toString();
    }
}
