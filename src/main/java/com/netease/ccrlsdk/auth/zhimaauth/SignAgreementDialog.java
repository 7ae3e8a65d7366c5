/*
 * Builds a popup that holds one tip text view and shows it just above a given checkbox image. The
 * constructor creates the view from the anchor's context, and showTip measures that view to work
 * out where to place it.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;

/**
 * 未勾选协议就点下一步时，在勾选框上方弹出的提示
 */
public class SignAgreementDialog extends PopupWindow {
    private final ImageView anchor;

    public SignAgreementDialog(ImageView anchor) {
        super(createTipView(anchor.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
        setOutsideTouchable(false);
    }

    private static TextView createTipView(Context context) {
        TextView tipView = new TextView(context);
        tipView.setText(R.string.ccrlsdk_auth_sign_agreement_tip);
        tipView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        tipView.setBackgroundResource(R.drawable.ccrlsdk_shape_auth_tip_bg);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        return tipView;
    }

    // 显示在勾选框的上方
    public void showTip() {
        // measure(0, 0) passes UNSPECIFIED specs, so the tip reports its natural height even
        // before it has ever been laid out.
        getContentView().measure(0, 0);
        // showAsDropDown puts the popup below the anchor, so moving up by the anchor height plus
        // the tip height lines the tip's bottom up with the anchor's top; for example, 40 plus 60
        // gives an offset of -100.
        int yOffset = -anchor.getHeight() - getContentView().getMeasuredHeight();
        showAsDropDown(anchor, 0, yOffset);
    }
}
