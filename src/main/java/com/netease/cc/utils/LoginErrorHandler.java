package com.netease.cc.utils;

import android.app.Fragment;
import android.widget.Toast;

import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginController;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

/**
 * What an SDK screen does on a failed login or a logout: the top screen tells the user why, and
 * a screen that needs a logged-in user closes once nobody is logged in. Where the user goes
 * next (the phone-login screen or the game) is CCSDKController's choice.
 */
public final class LoginErrorHandler {

    private LoginErrorHandler() {
    }

    public static void handleLoginError(Fragment fragment, int loginCode) {
        if (fragment == null) {
            return;
        }
        if (fragment == DialogFragmentManager.getLastFragment()) {
            ToastUtil.show(AppContextHolder.getContext(), getErrorText(loginCode), Toast.LENGTH_SHORT);
        }
        if (!LoginController.getInstance().isLoggedIn() && !(fragment instanceof LivePhoneLoginDialogFragment)
                && fragment instanceof android.app.DialogFragment) {
            ((android.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    static String getErrorText(int loginCode) {
        switch (loginCode) {
            case LoginController.CODE_LOGOUT:
                return ResourceUtil.getString(R.string.ccrlsdk_login_logout_tip);
            case LoginController.CODE_TIMEOUT:
                return ResourceUtil.getString(R.string.ccrlsdk_login_fail_timeout);
            case LoginController.CODE_INVALID_TICKET:
                return ResourceUtil.getString(R.string.ccrlsdk_login_fail_invalid_ticket);
            default:
                return ResourceUtil.getString(R.string.ccrlsdk_login_fail_code, loginCode);
        }
    }
}
