/*
 * Registers the device before a business flow. It posts the phone model to device_regist.htm and
 * stores the returned deviceId in BaseData. It then reports to the controller a BaseEvent carrying
 * either the success code or the server's code and message.
 */
package com.netease.epay.sdk.base.ui;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DeviceRegistResult;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 业务前先向服务端登记设备，得到 deviceId
 */
public class DeviceRegistPreCheckAction extends AbsPreCheckAction {

    public DeviceRegistPreCheckAction(SdkActivity activity, BaseController controller) {
        super(activity, controller);
    }

    @Override
    public void execute() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "phoneModel", BaseConstants.PHONE_MODEL_NAME);
        // Passes the pre-check's activity so the loading dialog shows over it during the request.
        HttpClient.startRequest("device_regist.htm", params, true, activity, new AbsNetCallback<DeviceRegistResult>() {
            @Override
            public void success(FragmentActivity activity, DeviceRegistResult ret) {
                BaseData.deviceId = ret.deviceId;
                controller.deal(new BaseEvent(BaseConstants.SUCCESS_CODE, null, activity));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Every failure, including network errors built locally, reaches the controller
                // here; returning true keeps HttpClient from routing it to the risk-block or
                // suggestion handling.
                controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                return true;
            }
        });
    }
}
