/*
 * Passes the game type and name as extras into a screen activity whose first creation opens the
 * live-setting dialog with them.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

public class LiveSettingActivity extends SdkScreenActivity {

    public static void start(String gameType, String gameName) {
        Bundle extras = new Bundle();
        extras.putString("gameType", gameType);
        extras.putString("gameName", gameName);
        // The null context makes startScreen launch from the current activity, or as a new task
        // from the application.
        startScreen(null, LiveSettingActivity.class, extras);
    }

    @Override
    protected void showScreen(Intent intent) {
        LiveSettingDialogFragment.show(intent.getStringExtra("gameType"), intent.getStringExtra("gameName"));
    }
}
