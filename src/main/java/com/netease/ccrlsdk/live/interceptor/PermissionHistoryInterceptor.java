package com.netease.ccrlsdk.live.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

/**
 * Writes down, per user, when the live's permissions were last found granted (float window for a
 * screen live, mic for both), so a later start can tell a revoked permission from a first ask.
 */
public final class PermissionHistoryInterceptor implements Interceptor {

    static final String PREF_NAME = "ccrlsdk_permission_history";

    @Override
    public void intercept(Callback callback) {
        Context context = AppContextHolder.getContext();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uid = String.valueOf(UserConfig.getUserIntUID());
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit().putLong(uid + "_record_audio", now);
        if (PermissionHelper.hasFloatWindowPermission(context)) {
            editor.putLong(uid + "_float_window", now);
        }
        if (editor.commit()) {
            callback.onSuccess();
        } else {
            CLog.i("OpenLiveInterceptorChain", "PermissionHistoryInterceptor commit failed");
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request), true, true);
        }
    }

    @Override
    public void release() {
    }
}
