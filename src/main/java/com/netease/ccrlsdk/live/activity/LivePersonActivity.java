/*
 * Carries a user's uid and card type as intent extras into a screen activity, which hands them to
 * the person card dialog on first creation.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;

public class LivePersonActivity extends SdkScreenActivity {

    public static void start(String uid, int cardType) {
        Bundle extras = new Bundle();
        extras.putString("uid", uid);
        extras.putInt("cardType", cardType);
        startScreen(null, LivePersonActivity.class, extras);
    }

    @Override
    protected void showScreen(Intent intent) {
        // A missing cardType extra reads as 0.
        LivePersonDialogFragment.show(intent.getStringExtra("uid"), intent.getIntExtra("cardType", 0));
    }
}
