/*
 * Returns the host app's versionName for reports such as DevUrlReporter, giving an empty string
 * whenever it can't be read.
 */
package com.netease.cc.utils.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.cc.utils.app.AppContextHolder;

/**
 * 宿主应用的版本名（versionName），取不到时为空串
 */
public final class AppVersionUtil {

    private AppVersionUtil() {
    }

    public static String getAppVersion() {
        Context context = AppContextHolder.getContext();
        // AppContextHolder can give null if no Application could be resolved yet.
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 asks for the basic package info only; a package that declares no versionName
            // yields null, which is also turned into an empty string.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
