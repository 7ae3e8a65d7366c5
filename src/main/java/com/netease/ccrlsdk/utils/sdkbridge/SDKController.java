package com.netease.ccrlsdk.utils.sdkbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What differs between the live types: the main screen and the commands about the live itself.
 */
public interface SDKController {

    /**
     * Answers a command about the live (getLiveInfo, setRoomInfo) with a JSON reply.
     */
    String controllSDK(JSONObject jsonObject) throws JSONException;

    void openSDK(boolean isLogin);

    void openMainActivity();
}
