/*
 * Builds JSON reply strings from string key-value pairs, using pooled builder objects. obtain
 * takes a recycled instance or makes a new one, put and addCallbackLabel fill it, and build
 * serialises it and returns it to the pool, so an instance must not be used after build.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.cc.common.log.CLog;

import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCallBackMsg {

    private static final String TAG = "SdkCallBackMsg";

    /**
     * Holds at most 10 idle instances; when it is full, offer fails and the released instance is
     * simply dropped.
     */
    private static LinkedBlockingQueue<SdkCallBackMsg> queue = new LinkedBlockingQueue<>(10);

    private LinkedHashMap<String, String> map;

    private boolean isCallBackEvent;

    private SdkCallBackMsg() {
        map = new LinkedHashMap<>();
        isCallBackEvent = false;
    }

    private void clear() {
        isCallBackEvent = false;
        map.clear();
    }

    public SdkCallBackMsg put(String key, String value) {
        map.put(key, value);
        return this;
    }

    public SdkCallBackMsg addCallbackLabel() {
        isCallBackEvent = true;
        return this;
    }

    public String build() {
        JSONObject json = new JSONObject();
        try {
            if (isCallBackEvent) {
                // If "event" was already put, its value is overwritten in its original position;
                // otherwise it is added last, e.g. put("a", "x") followed by the label gives keys
                // a then event.
                map.put("event", "1");
            }
            for (String key : map.keySet()) {
                json.put(key, map.get(key));
            }
        } catch (JSONException e) {
            CLog.w(TAG, "build error", e);
        }
        SdkCallBackMsg.release(this);
        return json.toString();
    }

    public static SdkCallBackMsg obtain() {
        SdkCallBackMsg msg = SdkCallBackMsg.acquire();
        if (msg == null) {
            msg = new SdkCallBackMsg();
        } else {
            msg.clear();
        }
        return msg;
    }

    private static SdkCallBackMsg acquire() {
        if (queue != null)
            return queue.poll();
        else
            return null;
    }

    private static boolean release(SdkCallBackMsg msg) {
        if (queue != null)
            return queue.offer(msg);
        else
            return false;
    }

    public static void destory() {
        if (queue != null)
            queue.clear();
    }
}
