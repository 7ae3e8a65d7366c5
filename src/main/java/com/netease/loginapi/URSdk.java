package com.netease.loginapi;

import android.content.Context;

/**
 * SDK 全局设置：应用的 Context 与 URS 服务的地址
 */
public final class URSdk {

    private static Context sContext;
    private static volatile String sServerAddress;

    private URSdk() {
    }

    public static void attach(Context context) {
        sContext = (context == null ? null : context.getApplicationContext());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * @param address scheme, host and port of the URS service, e.g. "http://127.0.0.1:8080";
     *                request paths are appended to it
     */
    public static void setServerAddress(String address) {
        sServerAddress = (address != null && address.endsWith("/"))
                ? address.substring(0, address.length() - 1) : address;
    }

    public static String getServerAddress() {
        return sServerAddress;
    }
}
