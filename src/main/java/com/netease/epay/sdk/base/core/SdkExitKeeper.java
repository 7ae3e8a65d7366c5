/*
 * Ends the current business as failed by passing a BaseEvent with the given code and description
 * to the top controller. When there is no controller, it only logs.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * 以失败结束当前业务
 */
public class SdkExitKeeper {

    public static void callExitFailed(String code, String desc) {
        BaseController controller = ControllerRouter.getTopController();
        if (controller != null) {
            controller.deal(new BaseEvent(code, desc, null));
        } else {
            LogUtil.e("exit without controller: " + code + " " + desc);
        }
    }
}
