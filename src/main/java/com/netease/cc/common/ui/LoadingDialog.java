package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;

/**
 * A spinner with an optional message; UiHelper.showDialog sets the message and shows it.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;
    private CharSequence message;

    public LoadingDialog(Context context) {
        this(context, R.style.ccrlsdk_LoadingDialog);
    }

    /**
     * @param style the theme of the dialog window
     */
    public LoadingDialog(Context context, int style) {
        super(context, style);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_dialog_loading);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
        applyMessage();
    }

    /**
     * An empty message hides the text and leaves the spinner alone.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        applyMessage();
    }

    public CharSequence getMessage() {
        return message;
    }

    private void applyMessage() {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
