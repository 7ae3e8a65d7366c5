/*
 * Launches the see-through screen activity for the live-end dialog; start passes no extras, so
 * showScreen reads nothing from the intent.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Context;
import android.content.Intent;

import com.netease.ccrlsdk.live.fragment.LiveEndDialogFragment;

public class LiveEndActivity extends SdkScreenActivity {

    public static void start(Context context) {
        startScreen(context, LiveEndActivity.class, null);
    }

    @Override
    protected void showScreen(Intent intent) {
        LiveEndDialogFragment.show();
    }
}
