/*
 * Answers questions about installed apps through PackageManager. The version-code check and the
 * installed check share one lookup, which turns a null context, an empty package name or an
 * unknown package into null, so neither of them throws. isEpayApp checks only the running app's
 * own package name.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 已安装应用的信息
 */
public class AppUtils {
    private static final String EPAY_PACKAGE = "com.netease.epay";

    /**
     * 应用的 versionCode，未安装时为空串
     */
    public static String getAppVersionCode(String packageName, Context context) {
        PackageInfo info = packageInfo(packageName, context);
        // A found package gives its integer code as text, e.g. 123 becomes "123".
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return packageInfo(packageName, context) != null;
    }

    public static boolean isEpayApp(Context context) {
        return context != null && EPAY_PACKAGE.equals(context.getPackageName());
    }

    private static PackageInfo packageInfo(String packageName, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
