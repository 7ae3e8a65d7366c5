/*
 * Handles bridge requests for video live. It answers setRoomInfo and getLiveInfo through
 * LiveCommands, and openSDK routes to the phone login page or, once logged in, to the live-setting
 * page using the game type and name from the SDK init config.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.utils.PageRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSDKController implements SDKController {

    private static final String TAG = "VideoSDKController";

    @Override
    public String controllSDK(JSONObject jsonObject) throws JSONException {
        String methodName = jsonObject.optString(SdkConstants.FUNC);
        // optString yields an empty string rather than null for a missing func, so the switch
        // cannot throw and falls through to the echo reply.
        switch (methodName) {
            case SdkConstants.MethodId.SET_ROOM_INFO: {
                return LiveCommands.setRoomInfo(jsonObject);
            }
            case SdkConstants.MethodId.GET_LIVE_INFO: {
                return LiveCommands.getLiveInfo(jsonObject);
            }
        }
        // Any other func: the reply is the request JSON, serialized unchanged.
        return jsonObject.toString();
    }

    @Override
    public void openSDK(boolean isLogin) {
        if (isLogin) {
            openMainActivity();
        } else {
            PageRouter.openPhoneLogin();
        }

    }

    @Override
    public void openMainActivity() {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        PageRouter.openLiveSetting(config.gameType, config.gameName);
    }
}
