/*
 * Tells whether an Activity can no longer be used: it is missing, finishing or destroyed.
 */
package com.netease.cc.utils.activity;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * 没有 Activity、正在结束或已销毁都算结束
     */
    public static boolean isFinished(Activity activity) {
        // isDestroyed needs API level 17 or higher.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
