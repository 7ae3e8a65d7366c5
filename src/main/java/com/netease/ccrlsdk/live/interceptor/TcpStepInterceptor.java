package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * A step that asks the live server once: a reply with result 0 goes to onResult, any other
 * result fails with the reply's reason, no reply with the error tip, a timeout with the timeout
 * tip. release cancels the request by the step's tag.
 */
abstract class TcpStepInterceptor implements Interceptor {

    final String tag = getClass().getSimpleName();

    /**
     * Builds the handler that hands a good reply to onResult.
     */
    final TcpResponseHandler handler(final Callback callback) {
        return new TcpResponseHandler() {
            @Override
            public void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                if (jsonData == null || jsonData.mJsonData == null) {
                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request), true, true);
                    return;
                }
                CLog.i("OpenLiveInterceptorChain", tag + " onResponse " + jsonData.mJsonData);
                if (!jsonData.success()) {
                    String reason = jsonData.mJsonData.optString("reason");
                    callback.onFail(reason.isEmpty() ? ResourceUtil.getString(R.string.ccrlsdk_tips_err_request) : reason, true, true);
                    return;
                }
                onResult(jsonData.mJsonData, callback);
            }

            @Override
            public void onTimeout(String requestTag, short sid, short cid) {
                super.onTimeout(requestTag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", tag + " time out");
                callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        };
    }

    abstract void onResult(JSONObject reply, Callback callback);

    @Override
    public void release() {
        LiveRoomController.getInstance().cancel(tag);
    }
}
