/*
 * Looks up strings, colors and drawables by resource id through AppContextHolder's application
 * Context.
 */
package com.netease.cc.utils.res;

import android.graphics.drawable.Drawable;

import com.netease.cc.utils.app.AppContextHolder;

/**
 * 按资源 id 从应用 Context 取字符串、颜色和图片
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString(int resId, Object... formatArgs) {
        // Without format arguments the plain getString is used, so a string containing a literal %
        // is returned as written instead of going through the formatter.
        if (formatArgs == null || formatArgs.length == 0) {
            return AppContextHolder.getContext().getString(resId);
        }
        return AppContextHolder.getContext().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        // Resources.getColor without a theme is used here, so theme attributes are not resolved.
        return AppContextHolder.getContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return AppContextHolder.getContext().getResources().getDrawable(resId);
    }
}
