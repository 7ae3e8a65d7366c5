/*
 * Shows a message with two buttons whose texts and actions come from a callback held in a static
 * field. getInstance stores the callback before the fragment is created, and onCreateView reads
 * the message and button labels from it. onClick dismisses the fragment, runs the left or right
 * action once, and clears the field.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener{
    /**
     * Static, so every instance shares it; another getInstance call replaces the callback of any
     * fragment still on screen.
     */
    public static TwoBtnFragCallback callback;

    public static abstract class ITwoBtnFragCallback extends TwoBtnFragCallback {

    }

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        TwoButtonMessageFragment.callback = callback;
        return new TwoButtonMessageFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog window width at 300 dp and lets the height follow the content; this is
        // skipped when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId = R.layout.epaysdk_frag_titlemsg2btn;
        if (CoreData.inKaola()) {
            layoutId = R.layout.epaysdk_frag_titlemsg2btn_kaola;
        }
        View rootView = inflater.inflate(layoutId, null);
        TextView content = rootView.findViewById(R.id.tv_msg);

        View tv_title = rootView.findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setVisibility(View.GONE);
        }
        Button leftBtn = rootView.findViewById(R.id.btn_left);
        Button rightBtn = rootView.findViewById(R.id.btn_right);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        if (callback != null) {
            String msg = callback.getMsgWithCode();
            if (msg != null){
                // Phone-number links are turned on only when LogicUtil.catchPhoneNum finds a
                // number in the message.
                if (LogicUtil.catchPhoneNum(msg) != null) {
                    content.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                }
                content.setText(msg);
                UiUtil.stripUnderLineFromTextViewLinks(content, getResources().getColor(R.color.epaysdk_text_link));
            }
            leftBtn.setText(callback.getLeft());
            rightBtn.setText(callback.getRight());
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (callback != null) {
            // Any click not on the left button is treated as the right one; these are the only two
            // views given this listener.
            if (v.getId() == R.id.btn_left) callback.leftClick();
            else callback.rightClick();
            // Clearing the callback means a second click that arrives before dismissal completes
            // calls nothing.
            callback = null;
        }
    }
}
