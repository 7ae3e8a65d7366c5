package com.netease.cc.base;

import android.app.Fragment;

/**
 * Base of the SDK's page fragments: a framework Fragment, added with an Activity's
 * getFragmentManager().
 */
public abstract class BaseFragment extends Fragment {
}
