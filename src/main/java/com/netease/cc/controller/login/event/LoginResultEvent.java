package com.netease.cc.controller.login.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login that ended without a user: "loginCode" tells why, "reason" is the server's text.
 */
public abstract class LoginResultEvent {
    private final JSONObject data = new JSONObject();

    protected LoginResultEvent(int loginCode, String reason) {
        try {
            data.put("loginCode", loginCode);
            data.put("reason", reason);
        } catch (JSONException ignored) {
            // keys are never null
        }
    }

    public int getInt(String key) {
        return data.optInt(key);
    }

    public String getString(String key) {
        return data.optString(key);
    }
}
