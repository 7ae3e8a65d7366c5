package com.netease.cc.common.ui;

import android.app.Fragment;
import android.app.FragmentManager;

public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * The fragment added under the tag cls.getSimpleName(), or null when there is none or it is
     * of another class.
     */
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, Class<T> cls) {
        if (fragmentManager == null || cls == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(cls.getSimpleName());
        return cls.isInstance(fragment) ? cls.cast(fragment) : null;
    }
}
