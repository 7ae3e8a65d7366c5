/*
 * Static, process-wide data for the SDK: identifiers set elsewhere, the application context, and
 * access to the current business's data bus and its exit. getBus and callExit both go through the
 * top entry of ControllerRouter.
 */
package com.netease.epay.sdk.base.core;

import android.content.Context;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * 业务共享数据
 */
public class BaseData {
    public static String appId;
    public static String appChannel;
    public static String accountId;
    public static String uuid_HABO;
    public static String deviceId;
    /** 风控信息 */
    public static Object riskInfo;
    /** 协议是否默认勾选 */
    public static boolean autoChooseAgreement;

    private static Context appContext;
    private static final CustomerDataBus EMPTY_BUS = new CustomerDataBus();

    public static void setContext(Context context) {
        // Only the application context is kept, so an activity passed in is not held after it
        // ends.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 当前业务的数据，没有业务时是一个空的 bus（不为 null）
     */
    public static CustomerDataBus getBus() {
        CustomerDataBus bus = ControllerRouter.getTopBus();
        // When no business is active, the one shared empty bus is returned so callers need no null
        // check. Its fields are null, and anything written to it is seen by later readers of the
        // empty bus.
        return bus != null ? bus : EMPTY_BUS;
    }

    /**
     * 退出当前业务
     */
    public static void callExit(String code, String desc) {
        SdkExitKeeper.callExitFailed(code, desc);
    }
}
