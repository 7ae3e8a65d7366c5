/*
 * Holds SDK behaviour switches filled from the NEPSdkDmConfigs entry of the remote config.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * sdk 行为开关
 */
public class SdkDmConfigs implements IConfigFromJson {
    /** 考拉中 device_regist 是否额外带 signature 参数 */
    public boolean paramsKaolaSignature;

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        // A null entry leaves the current value unchanged; a missing key reads as false.
        if (jsonObject != null) {
            paramsKaolaSignature = jsonObject.optBoolean("paramsKaolaSignature");
        }
        return this;
    }
}
