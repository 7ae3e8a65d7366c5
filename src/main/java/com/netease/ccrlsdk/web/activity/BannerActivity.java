/*
 * Shows a web page as its own screen. start packs the url and title into extras, and showScreen
 * reads them back under the same keys to open the browser dialog.
 */
package com.netease.ccrlsdk.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.activity.SdkScreenActivity;
import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;

/**
 * The in-SDK web page as an activity.
 */
public class BannerActivity extends SdkScreenActivity {

    /**
     * The keys "linkurl" and "source" must match the ones showScreen reads.
     */
    public static void start(Activity activity, String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("linkurl", url);
        extras.putString("source", title);
        startScreen(activity, BannerActivity.class, extras);
    }

    @Override
    protected void showScreen(Intent intent) {
        BrowserDialogFragment.show(intent.getStringExtra("linkurl"), intent.getStringExtra("source"));
    }
}
