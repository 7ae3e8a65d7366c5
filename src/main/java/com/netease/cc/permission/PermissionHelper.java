package com.netease.cc.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and asks for the permissions a live needs.
 */
public class PermissionHelper {

    /**
     * Below Android 6 the float window is granted at install.
     */
    public static boolean hasFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens PermissionActivity on top of the given activity; its answer comes to one of the two
     * callbacks. Without an activity nothing can be asked, and the request counts as cancelled.
     */
    public static void requestFloatWindowPermission(Activity activity, String tip, String button,
                                                    PermissionActivity.ResultCallback resultCallback,
                                                    PermissionActivity.CancelCallback cancelCallback) {
        if (activity == null || activity.isFinishing()) {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            return;
        }
        PermissionActivity.resultCallback = resultCallback;
        PermissionActivity.cancelCallback = cancelCallback;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_TIP, tip);
        intent.putExtra(PermissionActivity.EXTRA_BUTTON, button);
        activity.startActivity(intent);
    }
}
