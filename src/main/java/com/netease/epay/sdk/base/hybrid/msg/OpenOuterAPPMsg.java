/*
 * Parameters of an open-app command, parsed from JSON.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * 打开外部 app：已安装时用 openURL，否则用 backupURL
 */
public class OpenOuterAPPMsg extends BaseMsg {
    public String packageName;
    public String openURL;
    public String backupURL;

    public OpenOuterAPPMsg(JSONObject json) {
        // A null json leaves all three fields null; a missing key reads as optString's default
        // empty string.
        if (json != null) {
            packageName = json.optString("packageName");
            openURL = json.optString("openURL");
            backupURL = json.optString("backupURL");
        }
    }
}
