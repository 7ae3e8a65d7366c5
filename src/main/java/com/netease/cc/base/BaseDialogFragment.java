package com.netease.cc.base;

import android.app.DialogFragment;

/**
 * Base of every SDK screen shown as a dialog: a framework DialogFragment, so it can be launched
 * with an Activity's getFragmentManager() and kept in DialogFragmentManager.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
