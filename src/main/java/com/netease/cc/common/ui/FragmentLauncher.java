package com.netease.cc.common.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;

import com.netease.cc.common.log.CLog;

/**
 * Shows a dialog fragment on an activity, tagged with its class's simple name.
 */
public final class FragmentLauncher {

    private static final String TAG = "FragmentLauncher";

    private FragmentLauncher() {
    }

    /**
     * Nothing is shown on a finishing or destroyed activity. The commit allows state loss, so a
     * screen opened from a callback after onSaveInstanceState still appears.
     */
    public static void launch(Activity activity, FragmentManager fragmentManager, DialogFragment fragment) {
        if (activity == null || fragmentManager == null || fragment == null
                || activity.isFinishing() || activity.isDestroyed()) {
            CLog.i(TAG, "launch skipped: " + (fragment == null ? null : fragment.getClass().getSimpleName()));
            return;
        }
        fragmentManager.beginTransaction()
                .add(fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
