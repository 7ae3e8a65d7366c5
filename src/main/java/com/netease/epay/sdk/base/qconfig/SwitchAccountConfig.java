/*
 * Keeps the raw JSON that ConfigQuery supplies for the account-switch feature and reads each value
 * from it when asked. Error codes are turned into UrsErr objects the first time getUrsErrByCode
 * runs, then cached in ursErrMap.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SwitchAccountConfig implements IConfigFromJson {

    private JSONObject json;
    private Map<String, UrsErr> ursErrMap;

    public static SwitchAccountConfig query() {
        SwitchAccountConfig config = new SwitchAccountConfig();
        ConfigQuery.getInstance().queryCfg("NEP_SwitchAccount_Config", config);
        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        json = jsonObject;
        return this;
    }

    public boolean isEnableQuickSwitch() {
        // With no config at all, quick switch defaults to on. With a config that lacks the key,
        // optBoolean gives false.
        return json != null ? json.optBoolean("enableQuickSwitch") : true;
    }

    public String getMailUrl() {
        if (json != null) {
            // optString returns an empty string, not null, when the key is missing. Null here
            // means no config was loaded.
            return json.optString("ursEmailForgetPasswordUrl");
        } else {
            return null;
        }
    }

    public String getPhoneUrl() {
        if (json != null) {
            return json.optString("ursPhoneForgetPasswordUrl");
        } else {
            return null;
        }
    }

    public UrsErr getUrsErrByCode(String errCode) {
        if (json != null) {
            // The map is filled once from the current json and reused afterwards. A later json()
            // call does not rebuild it.
            if (ursErrMap == null) {
                ursErrMap = new HashMap<>();
                JSONObject ursMsg = json.optJSONObject("ursMsg");
                JSONObject ursErr = json.optJSONObject("ursErr");
                if (ursErr != null) {
                    Iterator<String> keysIt = ursErr.keys();
                    while (keysIt.hasNext()) {
                        String key = keysIt.next();
                        // Each key of ursErr is an error code; its value is the object that
                        // describes how to present that error.
                        JSONObject errJson = ursErr.optJSONObject(key);
                        UrsErr err = new UrsErr(errJson, ursMsg);
                        err.code = key;
                        ursErrMap.put(key, err);
                    }
                }
            }
            return ursErrMap.get(errCode);
        }
        return null;
    }

    public static class UrsErr {
        public String code;
        public boolean isAlert;
        public String msg;
        public String btnTitle;
        public String url;

        public UrsErr() {
        }

        public UrsErr(JSONObject errJson, JSONObject ursMsg) {
            if (errJson != null && ursMsg != null) {
                // msg is looked up indirectly: the error's "msg" value is a key into ursMsg, and
                // the built-in text is used when ursMsg has no such key. If either object is null,
                // every field keeps its default and only code gets set by the caller.
                msg = ursMsg.optString(errJson.optString("msg"), "系统错误，请稍后再试");
                isAlert = errJson.optBoolean("isAlert", false);
                url = errJson.optString("url");
                btnTitle = errJson.optString("btnTitle");
            }
        }
    }

}
