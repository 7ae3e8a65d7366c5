/*
 * Shows a link-colored line listing agreements and opens them on click. setAgreementList stores
 * the list and builds the text; onClick reads that same list, either opening the single URL
 * directly or showing a dialog of names whose chosen index maps back to the list. The last dialog
 * is kept so callers can check and dismiss it.
 */
package com.netease.epay.sdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "阅读并同意《协议》"：一项协议时点击直接打开，多项时先弹出协议列表供选择
 */
public class AgreementTextView extends TextView implements View.OnClickListener {
    private List<SignAgreementInfo> agreements = new ArrayList<>();
    private AlertDialog sheet;

    public AgreementTextView(Context context) {
        this(context, null);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        setOnClickListener(this);
    }

    public void setAgreementList(List<SignAgreementInfo> list) {
        // The given list is kept by reference, not copied; null becomes an empty list, so onClick
        // needs no null check.
        agreements = list != null ? list : new ArrayList<SignAgreementInfo>();
        StringBuilder sb = new StringBuilder("阅读并同意");
        for (SignAgreementInfo info : agreements) {
            // E.g. agreements A and B give "阅读并同意《A》《B》".
            sb.append('《').append(info.agreementName).append('》');
        }
        setText(sb);
        // With no agreements the view is hidden, so there is nothing to click.
        setVisibility(agreements.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (agreements.size() == 1) {
            WebViewActivity.launch(getContext(), agreements.get(0).agreementUrl);
        } else if (agreements.size() > 1) {
            // Names are built in list order, so the dialog's which index is also the list index.
            String[] names = new String[agreements.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = agreements.get(i).agreementName;
            }
            sheet = new AlertDialog.Builder(getContext())
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebViewActivity.launch(getContext(), agreements.get(which).agreementUrl);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    public boolean isActionSheetShow() {
        return sheet != null && sheet.isShowing();
    }

    public void dismissSheet() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }
}
