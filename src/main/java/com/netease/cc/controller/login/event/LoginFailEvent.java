package com.netease.cc.controller.login.event;

import org.json.JSONObject;

/**
 * Posted on the default EventBus when a login fails; "loginCode" holds the server's code (or
 * LoginController.CODE_TIMEOUT), "reason" its text.
 */
public class LoginFailEvent {
    private final JSONObject data;

    public LoginFailEvent(JSONObject data) {
        this.data = data != null ? data : new JSONObject();
    }

    public int getInt(String key) {
        return data.optInt(key);
    }

    public String getString(String key) {
        return data.optString(key);
    }
}
