/*
 * Base activity that calls onCreateSdkActivity right after the framework's onCreate, with the same
 * saved state, so subclasses can tell a fresh start from a restore.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * sdk 的界面基类：子类在 onCreateSdkActivity 中建立界面
 */
public abstract class SdkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSdkActivity(savedInstanceState);
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);
}
