/*
 * Start-live step that passes only when RealNameAuth reports the user as adult, and otherwise
 * fails with the age-limit tip.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

public final class AdultCheckInterceptor implements Interceptor {

    @Override
    public final void intercept(Interceptor.Callback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsAdultInterceptor check isAdult:" + RealNameAuth.isAdult());
        if (RealNameAuth.isAdult()) {
            callback.onSuccess();
        } else {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_age_limit, new Object[0]), true, true);
        }
    }

    /**
     * Nothing is outstanding once intercept returns, so there is nothing to release.
     */
    @Override
    public final void release() {
    }

}
