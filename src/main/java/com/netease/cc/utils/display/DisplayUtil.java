/*
 * Returns the screen height in pixels from the Context's display metrics.
 */
package com.netease.cc.utils.display;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
