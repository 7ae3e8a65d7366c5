package com.netease.cc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Housekeeping when an SDK page opens over an activity.
 */
public final class PageHelper {

    private PageHelper() {
    }

    /**
     * Hides the soft keyboard the activity's window may still show, so the new page is not
     * covered by it.
     */
    public static void onPageOpened(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
