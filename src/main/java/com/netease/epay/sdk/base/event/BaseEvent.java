/*
 * Carries a business result; isSuccess compares the code with SUCCESS_CODE.
 */
package com.netease.epay.sdk.base.event;

import android.app.Activity;

import com.netease.epay.sdk.base.core.BaseConstants;

/**
 * 业务结果事件
 */
public class BaseEvent {
    public String code;
    public String msg;
    public Activity activity;

    public BaseEvent(String code, String msg, Activity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }

    public boolean isSuccess() {
        // The constant comes first, so a null code returns false instead of throwing.
        return BaseConstants.SUCCESS_CODE.equals(code);
    }
}
