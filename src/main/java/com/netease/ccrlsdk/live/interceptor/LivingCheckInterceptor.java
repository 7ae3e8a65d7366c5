/*
 * Start-live step that queries the room's video state and fails when someone other than the
 * current user is already streaming in the channel. isOtherAnchorLive makes the decision from the
 * response, and release cancels the query by its tag.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

/**
 * 检查频道是否已有他人在直播
 */
public final class LivingCheckInterceptor implements Interceptor {

    @Override
    public final void intercept(final Interceptor.Callback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor check is living?");
        // Passes only when isOtherAnchorLive is false. A null response counts as live and fails
        // with the is-live tip.
        LiveRoomController.getInstance().queryRoomVideoState("CheckIsLivingInterceptor", LiveInfoManager.getInstance().roomId, LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
            @Override
            public final void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                boolean livingFlag = true;
                if (jsonData != null && jsonData.mJsonData != null) {
                    CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor queryRoomVideoState-->" + jsonData.mJsonData);
                    if (!LivingCheckInterceptor.isOtherAnchorLive(jsonData.mJsonData)) {
                        livingFlag = false;
                    }
                }
                if (!livingFlag) {
                    callback.onSuccess();
                } else {
                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_parameter_config_is_live, new Object[0]), true, true);
                }
            }

            @Override
            public final void onTimeout(String requestTag, short sid, short cid) {
                super.onTimeout(requestTag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor queryRoomVideoState time out");
                callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_time_out, new Object[0]), true, true);
            }
        });
    }

    @Override
    public final void release() {
        LiveRoomController.getInstance().cancel("CheckIsLivingInterceptor");
    }

    /**
     * True only when result is 0, mobileurl is non-empty, and the reported ccid differs from the
     * logged-in user's. Example: result 0, ccid 100, a mobileurl and own ccid "200" give true, so
     * the step fails. The same data with own ccid "100" gives false, so the user's own stream does
     * not block. A missing result reads as -1 and gives false, as does any exception while
     * parsing.
     */
    static boolean isOtherAnchorLive(JSONObject data) {
        boolean valid = false;
        try {
            int result = data.optInt("result", -1);
            if (result == 0) {
                int ccid = data.optInt("ccid", -1);
                String mobileUrl = data.optString("mobileurl");
                valid = NumberParser.isNotEmpty(mobileUrl) && ccid != NumberParser.parseInt(UserInfoManager.getInstance().ccid);
            }
        } catch (Exception e) {
            CLog.e("OpenLiveInterceptorChain", "enter room response parse exception-->" + data);
        }
        return valid;
    }
}
