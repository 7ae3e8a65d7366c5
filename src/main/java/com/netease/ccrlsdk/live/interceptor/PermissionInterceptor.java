/*
 * Start-live step that passes when the app may already draw floating windows. Otherwise it asks
 * for that permission from the current activity and passes or fails on the answer.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.permission.PermissionHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

public final class PermissionInterceptor implements Interceptor {

    @Override
    public final void intercept(final Callback callback) {
        if (!PermissionHelper.hasFloatWindowPermission(AppContextHolder.getContext())) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有权限，检查悬浮窗权限");
            PermissionHelper.requestFloatWindowPermission(AppContextHolder.getCurrentActivity(),
                    ResourceUtil.getString(R.string.ccrlsdk_toast_permission_float_window_setting_in_app, new Object[0]),
                    ResourceUtil.getString(R.string.ccrlsdk_text_permssion_known, new Object[0]), new PermissionActivity.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onRequestPermissionsResult:" + result);
                            // Boolean.TRUE.equals treats a null result like a refusal, so only an
                            // explicit true passes.
                            if (Boolean.TRUE.equals(result)) {
                                callback.onSuccess();
                            } else {
                                // Unlike every other interceptor here, these failures pass false
                                // as the second onFail argument. Refusal and cancel produce the
                                // same failure.
                                callback.onFail("没有悬浮窗权限", false, true);
                            }
                        }
                    }, new PermissionActivity.CancelCallback() {
                        @Override
                        public void onCancel() {
                            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onCancel");
                            callback.onFail("没有悬浮窗权限", false, true);
                        }
                    });
        }  else {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 有悬浮窗权限，检查麦克风");
            callback.onSuccess();
        }
    }

    @Override
    public final void release() {
    }

}
