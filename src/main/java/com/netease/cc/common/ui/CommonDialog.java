/*
 * A dialog with chained setters. The constructor inflates a fixed layout and wires both buttons
 * once to onButtonClick, which reads the current listener field at click time. The setters only
 * store values and return this. build() applies the cancel flags, the texts and the custom view,
 * so call it after the setters and before show(). Call it again after changing a text or view,
 * because setters alone do not touch the views.
 */
package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;

/**
 * A dialog with a title, a body view and up to two buttons. The setters only store their
 * values; build() puts them on the views. Listeners may be set before or after build(); a
 * button without a listener dismisses the dialog.
 */
public class CommonDialog extends Dialog {

    private final TextView titleView;
    private final FrameLayout contentLayout;
    private final TextView negativeButton;
    private final TextView positiveButton;

    private boolean dialogCancelable = true;
    private boolean touchOutsideCancelable = true;
    private View customView;
    private CharSequence titleText;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public CommonDialog(Context context) {
        // The layout must contain all four ids looked up below, or the casts and the listener
        // wiring fail.
        super(context, R.style.ccrlsdk_CommonDialog);
        setContentView(R.layout.ccrlsdk_dialog_common);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentLayout = (FrameLayout) findViewById(R.id.layout_dialog_content);
        negativeButton = (TextView) findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
        // The click handlers read negativeListener and positiveListener only when a button is
        // clicked, which is why a listener set after build() still takes effect.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(negativeListener, v);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(positiveListener, v);
            }
        });
    }

    private void onButtonClick(View.OnClickListener listener, View v) {
        // A listener replaces the default dismiss, so it must call dismiss() itself if the dialog
        // should close.
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    public CommonDialog setDialogCancelable(boolean cancelable) {
        this.dialogCancelable = cancelable;
        return this;
    }

    public CommonDialog setTouchOutsideCancelable(boolean cancelable) {
        this.touchOutsideCancelable = cancelable;
        return this;
    }

    public CommonDialog setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public CommonDialog setTitleText(CharSequence title) {
        this.titleText = title;
        return this;
    }

    public CommonDialog setNegativeText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public CommonDialog setPositiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public CommonDialog setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public CommonDialog setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * An empty title or button text hides that view.
     */
    public CommonDialog build() {
        setCancelable(dialogCancelable);
        // Cancel on outside touch needs both flags: after setDialogCancelable(false), outside taps
        // never cancel, whatever setTouchOutsideCancelable was given.
        setCanceledOnTouchOutside(dialogCancelable && touchOutsideCancelable);
        bindText(titleView, titleText);
        bindText(negativeButton, negativeText);
        bindText(positiveButton, positiveText);
        // Cleared first, so calling build() twice leaves one custom view instead of two.
        contentLayout.removeAllViews();
        if (customView != null) {
            // A view may have only one parent, and addView throws otherwise; on a repeated build
            // the parent is this dialog's own content layout.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            contentLayout.addView(customView);
        }
        return this;
    }

    private static void bindText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text gives GONE, so the view takes no space; for example, with no
        // negativeText only the positive button shows.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
