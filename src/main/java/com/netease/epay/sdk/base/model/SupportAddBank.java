/*
 * Describes one bank that cards can be added for: style, name, icon, help address, maintenance
 * flag, an optional coupon, agreements and supported cards. toJSONObject, which toString reuses,
 * serializes it by delegating nested objects to their own toJSONObject.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持添加卡的银行
 */
public class SupportAddBank {

    public String bankStyleId;

    public String bankName;

    // 银行LOGO
    public String iconUrl;

    public String helpAddress;

    /**
     * 银行渠道是否维护
     */
    public boolean maintain;

    /**
     * 优惠信息
     */
    public SupportCouponInfo proposalCoupon;

    /**
     * 添加银行卡时的协议信息
     */
    public ArrayList<SignAgreementInfo> agreementInfos;

    // 该银行已支持卡片信息
    public List<SupportBankCard> bankCardList;

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();

        LogicUtil.jsonPut(obj, "bankStyleId", bankStyleId);
        LogicUtil.jsonPut(obj, "bankName", bankName);
        LogicUtil.jsonPut(obj, "iconUrl", iconUrl);
        LogicUtil.jsonPut(obj, "helpAddress", helpAddress);
        LogicUtil.jsonPut(obj, "maintain", maintain);

        // The proposalCoupon key is omitted when there is no coupon.
        if (proposalCoupon != null) {
            LogicUtil.jsonPut(obj, "proposalCoupon", proposalCoupon.toJSONObject());
        }

        // The agreementInfos and bankCardList arrays are always written, empty when the lists are
        // null, so readers can rely on both keys existing.
        JSONArray agreementInfosArray = new JSONArray();
        for (int i = 0; agreementInfos != null && i < agreementInfos.size(); i++) {
            agreementInfosArray.put(agreementInfos.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(obj, "agreementInfos", agreementInfosArray);
        JSONArray bankCardListArray = new JSONArray();
        for (int i = 0; bankCardList != null && i < bankCardList.size(); i++) {
            bankCardListArray.put(bankCardList.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(obj, "bankCardList", bankCardListArray);

        return obj;
    }

}
