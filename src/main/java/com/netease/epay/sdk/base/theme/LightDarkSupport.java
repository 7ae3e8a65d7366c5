/*
 * Sets a view's background to the epaysdk_bg color, which resource qualifiers resolve to the light
 * or dark value.
 */
package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.view.View;

import com.netease.epay.sdk.base.R;

/**
 * 跟随系统的浅色/深色背景（颜色在 values / values-night 中）
 */
public class LightDarkSupport {

    public static void setLightOrDarkMode(Context context, View view) {
        // If either argument is null, nothing happens.
        if (context == null || view == null) {
            return;
        }
        view.setBackgroundColor(context.getResources().getColor(R.color.epaysdk_bg));
    }
}
