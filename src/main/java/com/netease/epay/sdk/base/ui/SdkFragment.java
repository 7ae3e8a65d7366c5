package com.netease.epay.sdk.base.ui;

import android.support.v4.app.DialogFragment;

/**
 * sdk 的 fragment：可作为对话框显示，也可作为界面内容
 */
public class SdkFragment extends DialogFragment {
}
