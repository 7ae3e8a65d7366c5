/*
 * Shows a short toast. When no context is given it falls back to the one BaseData.getContext()
 * returns, and it does nothing when no context is found or the message is empty.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.epay.sdk.base.core.BaseData;

/**
 * toast；context 为空时用 sdk 的 app context
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        if (context == null) {
            context = BaseData.getContext();
        }
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
