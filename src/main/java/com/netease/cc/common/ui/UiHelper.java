package com.netease.cc.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.cc.common.log.CLog;

public final class UiHelper {

    private static final String TAG = "UiHelper";

    private UiHelper() {
    }

    /**
     * Shows the dialog; a LoadingDialog also gets the message.
     */
    public static void showDialog(Dialog dialog, String message) {
        if (dialog == null) {
            return;
        }
        if (dialog instanceof LoadingDialog) {
            ((LoadingDialog) dialog).setMessage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * False for null or a dialog not showing; true when it was dismissed.
     */
    public static boolean dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        dialog.dismiss();
        return true;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Hands an app scheme URL to the app that handles it. True when an app took it, so a
     * WebView need not load it.
     */
    public static boolean handleSchemeUrl(Activity activity, String url) {
        if (activity == null || url == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            CLog.w(TAG, "no app for " + url, e);
            return false;
        }
    }
}
