/*
 * An agreement's name and url, written to JSON by toJSONObject under keys of the same names.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * 需签署的协议
 */
public class SignAgreementInfo {
    public String agreementName;
    public String agreementUrl;

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "agreementName", agreementName);
        LogicUtil.jsonPut(obj, "agreementUrl", agreementUrl);
        return obj;
    }
}
