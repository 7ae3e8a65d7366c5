/*
 * Fails the open-live chain with a retryable tip when no network is available, so later steps that
 * talk to the server are not tried offline.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

// 检查网络
public final class NetworkCheckInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        // Logged in both cases so the chain's log records the result of this step.
        boolean available = NetWorkUtil.isNetworkAvailable(AppContextHolder.getContext());
        CLog.i("OpenLiveInterceptorChain", "NetworkCheckInterceptor network available:" + available);
        if (available) {
            callback.onSuccess();
        } else {
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_network_unavailable), true, true);
        }
    }

    @Override
    public void release() {
    }
}
