/*
 * Drives the add-card screen for one bank. initArguments reads the bank JSON from the fragment's
 * arguments and sets up the screen with the confirm button disabled; setSelectedCard enables the
 * button once a card type is chosen. doneClick sends bankStyleId and cardType to
 * query_bank_form.htm and opens the returned bank form in a web page, along with the bank's help
 * address.
 */
package com.netease.epay.sdk.base.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportAddBank;
import com.netease.epay.sdk.base.model.SupportBankCard;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加银行卡：银行与卡种，下一步取银行的添卡表单并在网页中提交
 */
public class CardBankDetailPresenter {
    private final CardBankDetailFragment fragment;
    /**
     * Starts non-null, so the getters and screen setup work even when the arguments carry no
     * usable bank.
     */
    private SupportAddBank bank = new SupportAddBank();
    private SupportBankCard selectedCard;

    public CardBankDetailPresenter(CardBankDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void initArguments() {
        Bundle args = fragment.getArguments();
        // With a null json the JSONObject constructor throws, the catch below handles it, and bank
        // keeps its default.
        String json = args != null ? args.getString("addcard_support_banks") : null;
        try {
            SupportAddBank parsed = LogicUtil.json2Object(new JSONObject(json), SupportAddBank.class);
            if (parsed != null) {
                bank = parsed;
            }
        } catch (Exception e) {
            LogUtil.e("bad bank info: " + json, e);
        }
        // The help icon shows only when the bank has a help address.
        fragment.setRightShow(!TextUtils.isEmpty(bank.helpAddress));
        fragment.setButtonEnable(false);
        fragment.updateCardChooseLayout(bank);
        fragment.updateAgreementInfos();
    }

    public String getHelpAddress() {
        return bank.helpAddress;
    }

    public void setSelectedCard(SupportBankCard card) {
        selectedCard = card;
        fragment.setButtonEnable(card != null);
    }

    /**
     * 银行的协议加上所选卡种另需的协议
     */
    public List<SignAgreementInfo> getCurrentSignAgreementInfos() {
        // Bank-wide agreements come first, then those of the selected card type. With no card
        // chosen only the bank's are returned, and each call builds a new list.
        List<SignAgreementInfo> list = new ArrayList<>();
        if (bank.agreementInfos != null) {
            list.addAll(bank.agreementInfos);
        }
        if (selectedCard != null && selectedCard.agreementInfos != null) {
            list.addAll(selectedCard.agreementInfos);
        }
        return list;
    }

    public void doneClick() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankStyleId", bank.bankStyleId);
        // cardType is passed as null when no card is selected.
        LogicUtil.jsonPut(params, "cardType", selectedCard != null ? selectedCard.cardType : null);
        // Shows a loading dialog on the fragment's activity while the request runs; the callback
        // is typed to QueryBankFormInfo.
        HttpClient.startRequest("query_bank_form.htm", params, true, fragment.getActivity(),
                new AbsNetCallback<QueryBankFormInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryBankFormInfo ret) {
                        // Nothing opens if the activity is gone or the response carries no form.
                        if (activity != null && ret != null && !TextUtils.isEmpty(ret.bankForm)) {
                            WebViewActivity.launchForFormData(activity, ret.bankForm, "添加银行卡", getHelpAddress());
                        }
                    }
                });
    }
}
