/*
 * Pairs a bridge method name with its JSON payload, either built directly or parsed from a JSON
 * string.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.cc.common.log.CLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkControllEvent implements Serializable {

    private static final String TAG = "SdkControllEvent";

    public String methodName;

    public JSONObject jsonObject;

    public SdkControllEvent() {
    }

    public SdkControllEvent(String methodName, JSONObject jsonObject) {
        this.methodName = methodName;
        this.jsonObject = jsonObject;
    }

    /**
     * Returns a new event and leaves this one untouched. A missing func gives an empty methodName,
     * and unparsable JSON is logged and yields an event whose fields are both null.
     */
    public SdkControllEvent fromJson(String json) {
        SdkControllEvent event = new SdkControllEvent();
        try {
            JSONObject jsonObject = new JSONObject(json);
            event.methodName = jsonObject.optString(SdkConstants.FUNC);
            event.jsonObject = jsonObject;
        } catch (JSONException e) {
            CLog.w(TAG, "fromJson error", e);
        }
        return event;
    }

}
