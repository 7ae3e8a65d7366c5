/*
 * A see-through activity that asks for the float-window permission. A request stores its two
 * callbacks in the static fields and starts this activity with the tip and button texts as extras.
 * onCreate shows a dialog with those texts, and the button opens the system overlay setting for
 * result. When that setting returns, deliver re-checks the permission and passes the answer to the
 * result callback. Cancelling the dialog calls the cancel callback instead. Either path clears
 * both static callbacks before calling out and then finishes, so the fields only ever hold the
 * request in progress.
 */
package com.netease.cc.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * A see-through screen that asks for the float-window permission: it explains why with the
 * caller's tip, opens the system setting, and on return tells the caller whether it is granted.
 * Back or closing the tip cancels.
 */
public class PermissionActivity extends Activity {
    /**
     * Extra keys for the dialog message and button label; PermissionHelper fills them when it
     * starts this activity.
     */
    static final String EXTRA_TIP = "tip";
    static final String EXTRA_BUTTON = "button";
    /**
     * Request code that onActivityResult matches to the overlay-setting screen.
     */
    static final int REQUEST_FLOAT_WINDOW = 1001;

    /**
     * Callbacks of the request in progress; one request at a time.
     */
    static ResultCallback resultCallback;
    static CancelCallback cancelCallback;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance builds no second dialog; it still gets the setting screen's result
        // in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        dialog = new AlertDialog.Builder(this)
                .setMessage(intent.getStringExtra(EXTRA_TIP))
                .setPositiveButton(intent.getStringExtra(EXTRA_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        openSetting();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel();
                    }
                })
                .create();
        dialog.show();
    }

    private void openSetting() {
        // The "package:" URI opens the setting page for this app directly instead of the list of
        // all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_FLOAT_WINDOW);
        } catch (Exception e) {
            deliver(PermissionHelper.hasFloatWindowPermission(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again rather than trusted from resultCode, because the setting
        // screen's result code does not carry the user's choice.
        if (requestCode == REQUEST_FLOAT_WINDOW) {
            deliver(PermissionHelper.hasFloatWindowPermission(this));
        }
    }

    private void deliver(boolean granted) {
        // The callback is read into a local and the fields are cleared before calling it, so a
        // callback that starts a new request keeps the callbacks it just stored.
        ResultCallback cb = resultCallback;
        clear();
        if (cb != null) {
            cb.onResult(granted);
        }
        finish();
    }

    private void cancel() {
        CancelCallback cb = cancelCallback;
        clear();
        if (cb != null) {
            cb.onCancel();
        }
        finish();
    }

    private static void clear() {
        resultCallback = null;
        cancelCallback = null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed when the activity goes away so its window is not leaked. A
        // dismiss does not fire the cancel listener, so destroying the activity calls neither
        // callback.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    public interface ResultCallback {
        void onResult(Boolean granted);
    }

    public interface CancelCallback {
        void onCancel();
    }
}
