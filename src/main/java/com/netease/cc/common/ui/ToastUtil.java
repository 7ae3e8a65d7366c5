/*
 * Shows a Toast from a string resource or from text, doing nothing when context is null.
 */
package com.netease.cc.common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示 Toast，duration 取 Toast.LENGTH_SHORT / LENGTH_LONG
 */
public final class ToastUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ToastUtil() {
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    public static void show(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
