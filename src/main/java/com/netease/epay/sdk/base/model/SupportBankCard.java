/*
 * A supported card type with an optional coupon and extra agreements, converted to JSON by
 * toJSONObject.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行支持的一种卡（储蓄卡、信用卡）
 */
public class SupportBankCard {
    public String cardType;
    public String cardTypeDesc;
    public SupportCouponInfo couponInfo;
    /** 该卡种另需签署的协议 */
    public ArrayList<SignAgreementInfo> agreementInfos;

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "cardType", cardType);
        LogicUtil.jsonPut(obj, "cardTypeDesc", cardTypeDesc);
        // With no coupon, the couponInfo key is left out of the JSON.
        if (couponInfo != null) {
            LogicUtil.jsonPut(obj, "couponInfo", couponInfo.toJSONObject());
        }
        JSONArray array = new JSONArray();
        // A null list ends the loop at once, so agreementInfos is put as an empty array.
        for (int i = 0; agreementInfos != null && i < agreementInfos.size(); i++) {
            array.put(agreementInfos.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(obj, "agreementInfos", array);
        return obj;
    }
}
