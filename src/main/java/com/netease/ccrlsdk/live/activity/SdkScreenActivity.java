package com.netease.ccrlsdk.live.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.cc.utils.app.AppContextHolder;

/**
 * The activity form of an SDK screen (PageRouter with useDialogFragment off): a see-through
 * activity that shows the screen's dialog fragment over itself and finishes when the last
 * fragment is gone.
 */
public abstract class SdkScreenActivity extends Activity {

    /**
     * Shows the screen; the new activity is then the top activity the screens launch on.
     */
    protected abstract void showScreen(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.init(this);
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                if (fm.getFragments().isEmpty()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            showScreen(getIntent());
        }
    }

    /**
     * Starts the activity from the current activity, or as a new task from the application.
     */
    public static void startScreen(Context context, Class<? extends Activity> cls, Bundle extras) {
        Context from = context != null ? context : AppContextHolder.getCurrentActivity();
        if (from == null) {
            from = AppContextHolder.getContext();
        }
        Intent intent = new Intent(from, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
