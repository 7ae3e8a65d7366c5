/*
 * Gson model of the verify-code reply with helpers for the UI. needUpdateLayout is true only for
 * rcode 0. needShowMessage is true only when both smsPhone and smsWord are non-empty.
 * showCountDownTips shows the sent-to toast only when needShowMessage is false.
 */
package com.netease.cc.auth.model;

import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;

/**
 * 获取验证码（TCP 3/26）的回包。rcode为0时验证码已发出，countDown秒后可重发；
 * 带smsPhone/smsWord时改为用户上行短信（把smsWord发到smsPhone）验证。
 */
public class VerifyCodeInfo {

    /**
     * Defaults to -1, so a reply without rcode does not count as sent.
     */
    @SerializedName("rcode")
    public int rcode = -1;

    @SerializedName("countdown")
    public int countDown;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("sms_phone")
    public String smsPhone;

    @SerializedName("sms_word")
    public String smsWord;

    public boolean needUpdateLayout() {
        return rcode == 0;
    }

    public boolean needShowMessage() {
        // Both fields must be non-empty; one alone keeps the normal code flow.
        return NumberParser.isNotEmpty(smsPhone) && NumberParser.isNotEmpty(smsWord);
    }

    /**
     * 提示验证码已发出
     */
    public void showCountDownTips() {
        if (!needShowMessage()) {
            // The toast text is the verify_code_sent resource formatted with mobile, shown through
            // the application context so no Activity is needed.
            ToastUtil.show(AppContextHolder.getContext(),
                    ResourceUtil.getString(R.string.ccrlsdk_text_verify_code_sent, mobile), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public String toString() {
        return "VerifyCodeInfo{rcode=" + rcode + ", countDown=" + countDown + ", mobile='" + mobile + "', smsPhone='"
                + smsPhone + "', smsWord='" + smsWord + "'}";
    }
}
