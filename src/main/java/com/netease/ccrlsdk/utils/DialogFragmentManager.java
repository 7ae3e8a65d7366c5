/*
 * Tracks shown dialog fragments in one static list in the order they were added, so the latest can
 * be fetched and all can be dismissed at once. Every member used here is static; the singleton
 * instance holds no state of its own.
 */
package com.netease.ccrlsdk.utils;

import android.app.DialogFragment;

import java.util.LinkedList;
import java.util.Locale;

public final class DialogFragmentManager {
    private static LinkedList<DialogFragment> fragments = new LinkedList<>();
    private static DialogFragmentManager instance = new DialogFragmentManager();

    private DialogFragmentManager() {
    }

    public static DialogFragmentManager getInstance() {
        return instance;
    }

    public static DialogFragment getLastFragment() {
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.getLast();
        }
        return null;
    }

    /**
     * Duplicates are kept, so a fragment added twice needs two removeFragment calls, because
     * remove drops only the first match.
     */
    public static void addFragment(DialogFragment fragment) {
        if (fragments == null) {
            fragments = new LinkedList<>();
        }

        fragments.add(fragment);
    }

    /**
     * Dismisses with state loss allowed and logs each class name, then empties the list; null
     * entries are skipped.
     */
    public static void dismissAll() {
        if (fragments != null) {
            for (DialogFragment fragment : fragments) {
                if (fragment != null) {
                    com.netease.cc.common.log.Log.i("AppDialogFragmentManage",
                            String.format(Locale.getDefault(), "finishAllDialogFragment %s", fragment.getClass().getSimpleName())
                            , true);
                    fragment.dismissAllowingStateLoss();
                }
            }
            fragments.clear();
        }
    }

    public static void removeFragment(DialogFragment fragment) {
        if (fragments != null) {
            fragments.remove(fragment);
        }
    }

}
