/*
 * Start-live step that passes on Android 5.0 (API 21) or later, the first level with the
 * MediaProjection screen-capture API, and otherwise fails with the unsupported tip.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.os.Build;

import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

public final class ScreenLiveSupportInterceptor implements Interceptor {

    @Override
    public final void intercept(Interceptor.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback.onSuccess();
        } else {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tip_screen_live_sdk_un_support, new Object[0]), true, true);
        }
    }

    @Override
    public final void release() {
    }

}
