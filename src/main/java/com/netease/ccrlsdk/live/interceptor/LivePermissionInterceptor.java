package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

/**
 * The anchor may live only with the anchor contract signed and live rights granted (the flags
 * the contract query keeps in AppConfig). Not signed opens the real-name flow, which starts at
 * its sign step.
 */
public final class LivePermissionInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        boolean signed = AppConfig.getSignedForSignAgreement();
        boolean canLive = AppConfig.getCanLiveForSignAgreement();
        CLog.i("OpenLiveInterceptorChain", "LivePermissionInterceptor signed:" + signed + " canLive:" + canLive);
        if (!signed) {
            ZhimaAuthActivity.start(AppContextHolder.getCurrentActivity() != null
                    ? AppContextHolder.getCurrentActivity() : AppContextHolder.getContext());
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
