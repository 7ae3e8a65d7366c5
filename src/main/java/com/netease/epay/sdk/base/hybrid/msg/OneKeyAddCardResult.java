/*
 * Parses the one-key add-card result from JSON into public fields and judges success by comparing
 * retCode with the SDK success code.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * 一键添卡结果
 */
public class OneKeyAddCardResult extends BaseMsg {
    public String errorDesc;
    public String retCode;
    public String quickPayId;
    public boolean isPayAccount;
    public String scene;

    /**
     * optString turns missing keys into "" and optBoolean turns them into false; a null json
     * leaves every field null or false.
     */
    public OneKeyAddCardResult(JSONObject json) {
        if (json != null) {
            retCode = json.optString("retCode");
            errorDesc = json.optString("errorDesc");
            scene = json.optString("scene");
            quickPayId = json.optString("quickPayId");
            isPayAccount = json.optBoolean("isPayAccount");
        }
    }

    /**
     * A null or empty retCode is never a success.
     */
    public boolean isSuccess(){
        return BaseConstants.SUCCESS_CODE.equals(retCode);
    }

}
