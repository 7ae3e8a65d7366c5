/*
 * Hosts one fragment at a time in a plain FrameLayout. On a fresh start it installs the fragment
 * from getFirstFragment. setContentFragment swaps the content without history, while
 * addNextFragment adds a back-stack entry. onBackPressed lets the current FullSdkFragment handle
 * the key first.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.netease.epay.sdk.base.R;

/**
 * 以一个 fragment 为内容的界面；返回键先交给当前的 FullSdkFragment
 */
public class FragmentLayoutActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        // The container id must be set before any transaction targets it.
        container.setId(R.id.epaysdk_fragment_container);
        setContentView(container);
        // 重建时 fragment 由系统恢复
        if (savedInstanceState == null) {
            Fragment first = getFirstFragment();
            if (first != null) {
                setContentFragment(first);
            }
        }
    }

    /**
     * 首个内容，null 表示没有
     */
    public Fragment getFirstFragment() {
        return null;
    }

    public void setContentFragment(Fragment fragment) {
        // commitAllowingStateLoss lets this run even after state is saved, but the change is lost
        // if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.epaysdk_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 压入新内容，返回时回到当前内容
     */
    public void addNextFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.epaysdk_fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.epaysdk_fragment_container);
        // If the fragment is not a FullSdkFragment or returns false, the default behaviour pops
        // the back stack or finishes the activity.
        if (current instanceof FullSdkFragment && ((FullSdkFragment) current).backKeyAction()) {
            return;
        }
        super.onBackPressed();
    }
}
