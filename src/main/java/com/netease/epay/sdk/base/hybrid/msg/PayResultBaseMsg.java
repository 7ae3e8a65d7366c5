/*
 * Parses a payment result of code and message from JSON and treats only code 0 as a paid result.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * 支付结果消息
 */
public class PayResultBaseMsg extends BaseMsg {

    /**
     * -100 stays when the JSON is null or has no "code", so such a message never counts as paid.
     */
    public int code = -100;
    public String message;

    public PayResultBaseMsg(JSONObject jsonObject) {
        if (jsonObject != null) {
            code = jsonObject.optInt("code", code);
            message = jsonObject.optString("message");
        }
    }

    public boolean isPaySuccess() {
        return code == 0;
    }

}
