/*
 * Button for one suggested action inside a SuggestActionFragment; setSuggestAction must run before
 * any click, since onClick reads the action without a null check. A click records a tracking
 * event, dismisses the fragment, then opens the action's URL, ends the business through
 * BaseData.callExit, or falls back to the close listener.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.MappingErrorCode;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.datac.DATrackUtil;

/**
 * 建议操作按钮：点击关闭所在弹窗并执行其操作
 */
public class SuggestButton extends Button implements View.OnClickListener {
    private SuggestActionFragment fragment;
    private SuggestAction action;
    private String code;
    private String desc;
    private boolean isHomeUrl;
    private OnClickListener closeClick;

    public SuggestButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setSuggestAction(SuggestActionFragment fragment, SuggestAction action, String code, String desc) {
        this.fragment = fragment;
        this.action = action;
        this.code = code;
        this.desc = desc;
        setText(TextUtils.isEmpty(action.buttonText) ? "确定" : action.buttonText);
    }

    /**
     * url 为首页时打开后退出当前业务
     */
    public void setIsHomeUrl(boolean isHomeUrl) {
        this.isHomeUrl = isHomeUrl;
    }

    public void setCloseClick(OnClickListener closeClick) {
        this.closeClick = closeClick;
    }

    @Override
    public void onClick(View v) {
        DATrackUtil.trackSuggestActionOccur("clickSuggestAction", code, desc);
        if (fragment != null) {
            // Dismissing with state loss allowed lets the click still work after the activity has
            // saved its state.
            fragment.dismissAllowingStateLoss();
        }
        // A URL action with an empty URL falls past the exit check to the close listener.
        if (SuggestAction.TYPE_URL.equals(action.actionType) && !TextUtils.isEmpty(action.actionUrl)) {
            WebViewActivity.launch(getContext(), action.actionUrl);
            if (isHomeUrl) {
                // A home URL ends the business with the user-abort code after the page opens;
                // other URLs leave the business running.
                BaseData.callExit(MappingErrorCode.Common.FAIL_USER_ABORT_CODE, "用户手动退出该业务");
            }
        } else if (SuggestAction.TYPE_EXIT.equals(action.actionType)) {
            BaseData.callExit(code, desc);
        } else if (closeClick != null) {
            closeClick.onClick(v);
        }
    }
}
