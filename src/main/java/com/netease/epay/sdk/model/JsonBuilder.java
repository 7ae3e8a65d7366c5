/*
 * Builds the JSON of common request parameters: a fixed platform, the SDK version, the app and
 * device ids and the current time in milliseconds. It adds the session and order platform ids of
 * the top controller's bus when a controller is registered.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * 每个请求都带的公共参数
 */
public class JsonBuilder {

    public JSONObject build() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "platform", "android");
        LogicUtil.jsonPut(json, "sdkVersion", BaseConstants.SDK_VERSION);
        LogicUtil.jsonPut(json, "appPlatformId", BaseData.appId);
        LogicUtil.jsonPut(json, "deviceId", BaseData.deviceId);
        LogicUtil.jsonPut(json, "timeStamp", System.currentTimeMillis());
        CustomerDataBus bus = ControllerRouter.getTopBus();
        // Without a registered controller, the two bus fields are left out rather than sent empty.
        if (bus != null) {
            LogicUtil.jsonPut(json, "sessionId", bus.sessionId);
            LogicUtil.jsonPut(json, "orderPlatformId", bus.orderPlatformId);
        }
        return json;
    }
}
