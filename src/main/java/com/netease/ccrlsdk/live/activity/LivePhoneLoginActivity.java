/*
 * Opens the phone-login dialog inside a screen activity; with no context given, startScreen starts
 * from the current activity or the application.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;

import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;

public class LivePhoneLoginActivity extends SdkScreenActivity {

    public static void start() {
        startScreen(null, LivePhoneLoginActivity.class, null);
    }

    @Override
    protected void showScreen(Intent intent) {
        LivePhoneLoginDialogFragment.show();
    }
}
