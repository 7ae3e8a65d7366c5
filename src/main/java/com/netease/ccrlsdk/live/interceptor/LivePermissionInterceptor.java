package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

/**
 * The anchor may live only with the anchor contract signed and live rights granted (the flags
 * the contract query keeps in AppConfig).
 */
public final class LivePermissionInterceptor implements Interceptor2 {

    @Override
    public void intercept(Callback callback) {
        boolean signed = AppConfig.getSignedForSignAgreement();
        boolean canLive = AppConfig.getCanLiveForSignAgreement();
        CLog.i("OpenLiveInterceptorChain", "LivePermissionInterceptor signed:" + signed + " canLive:" + canLive);
        if (!signed) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_need_sign_contract), true, true);
        } else if (!canLive) {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_no_live_permission), true, false);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void release() {
    }
}
