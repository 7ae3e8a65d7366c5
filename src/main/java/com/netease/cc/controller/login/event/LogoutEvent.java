package com.netease.cc.controller.login.event;

import org.json.JSONObject;

/**
 * Posted on the default EventBus when the user is logged out; "loginCode" tells why
 * (LoginController.CODE_LOGOUT for a logout the program asked for).
 */
public class LogoutEvent {
    private final JSONObject data;

    public LogoutEvent(JSONObject data) {
        this.data = data != null ? data : new JSONObject();
    }

    public int getInt(String key) {
        return data.optInt(key);
    }
}
