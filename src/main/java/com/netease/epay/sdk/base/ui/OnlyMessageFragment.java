/*
 * A dialog fragment that shows one message with a single OK button. The title and message go
 * through the arguments, while the callback is held in a field and fires when the dialog is
 * dismissed.
 */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 只有一段消息和一个"确定"按钮的对话框；关闭时回调一次
 */
public class OnlyMessageFragment extends SdkFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";
    /**
     * Not kept in the arguments, so it exists only on the instance created by getInstance.
     */
    private IOnlyMessageCallback callback;

    public static OnlyMessageFragment getInstance(String title, String msg, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, msg);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(KEY_TITLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MSG))
                .setPositiveButton("确定", null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // Cleared before the call, so a second dismissal does not fire it again; the code
            // passed is null and msg is the message that was shown.
            IOnlyMessageCallback c = callback;
            callback = null;
            c.callback(null, getArguments().getString(KEY_MSG));
        }
    }

    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }
}
