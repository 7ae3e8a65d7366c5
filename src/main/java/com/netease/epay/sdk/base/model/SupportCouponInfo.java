/*
 * A coupon for adding a card, holding its id and amount text, written to JSON under keys of the
 * same names.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * 添卡优惠
 */
public class SupportCouponInfo {
    public String couponId;
    public String amountDesc;

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "couponId", couponId);
        LogicUtil.jsonPut(obj, "amountDesc", amountDesc);
        return obj;
    }
}
