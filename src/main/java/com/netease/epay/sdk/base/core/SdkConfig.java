/*
 * Starts the SDK and holds the server base address, which the host sets.
 */
package com.netease.epay.sdk.base.core;

import android.content.Context;

import com.netease.epay.sdk.base.error.MappingErrorManager;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.CrashCollectConfig;

/**
 * epay sdk 的设置与启动
 */
public class SdkConfig {

    /** 考拉 app 的包名 */
    private static final String KAOLA_PACKAGE = "com.kaola";

    /**
     * 服务端地址，如 "https://host/api/"；接口相对路径拼在其后。由宿主设置，sdk 内不写地址
     */
    public static String serverUrl;

    /**
     * sdk 启动：记下 app context，读出设备上保存的远程配置并向服务端更新，按远程开关启动运行时采集，后台加载错误码映射表
     */
    public static void init(Context context) {
        // Stored first, because the host-package check reads the context from BaseData.
        BaseData.setContext(context);
        ConfigQuery.getInstance().init(context);
        CrashCollectConfig.enter(context);
        MappingErrorManager.getInstance().startLoadFromDisk(context);
    }

    public static boolean isInKaolaApp() {
        Context context = BaseData.getContext();
        // Returns false until init has set a context.
        return context != null && KAOLA_PACKAGE.equals(context.getPackageName());
    }
}
