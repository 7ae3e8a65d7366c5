package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.utils.PageRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge controller for the audio live type. Its main screen is the voice live room.
 */
public class AudioSDKController implements SDKController {

    private static final String TAG = "AudioSDKController";

    @Override
    public String controllSDK(JSONObject jsonObject) throws JSONException {
        // optString gives "" when "func" is missing, so no case matches.
        String methodName = jsonObject.optString(SdkConstants.FUNC);
        switch (methodName) {
            case SdkConstants.MethodId.SET_ROOM_INFO: {
                return LiveCommands.setRoomInfo(jsonObject);
            }
            case SdkConstants.MethodId.GET_LIVE_INFO: {
                return LiveCommands.getLiveInfo(jsonObject);
            }
        }
        // Any other func: the request JSON is returned unchanged as the reply.
        return jsonObject.toString();
    }

    @Override
    public void openSDK(boolean isLogin) {
        if (isLogin) {
            openMainActivity();
        } else {
            // Without login the phone login screen opens instead of the main screen.
            PageRouter.openPhoneLogin();
        }

    }

    @Override
    public void openMainActivity() {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        // The config fields are passed in the parameter order of openVoiceLive; the config has no
        // category, so none is passed.
        PageRouter.openVoiceLive(config.gameType, config.gameName, config.mainTag, config.subTag, null);
    }
}
