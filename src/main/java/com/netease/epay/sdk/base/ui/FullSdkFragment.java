/*
 * Base for full-screen SDK pages: back navigation through the host's fragment back stack, the
 * themed background, and pushing the next page into a FragmentLayoutActivity.
 */
package com.netease.epay.sdk.base.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.epay.sdk.base.theme.LightDarkSupport;

/**
 * 占满界面的 sdk 内容页
 */
public class FullSdkFragment extends SdkFragment {

    /**
     * 返回键：默认回到上一页，没有上一页时关闭界面
     *
     * @return 是否已处理
     */
    public boolean backKeyAction() {
        back(null);
        return true;
    }

    /**
     * 回到上一页，没有上一页时关闭界面
     */
    void back(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Pages added by addNextFragment are popped one at a time; when none remain, this is the
        // first page and the activity closes.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    void updateViews(View view) {
        LightDarkSupport.setLightOrDarkMode(getContext(), view);
    }

    void addNextFragment2Activity(Fragment fragment) {
        // Does nothing when the host is any other activity.
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).addNextFragment(fragment);
        }
    }
}
