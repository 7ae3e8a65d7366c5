/*
 * Builds one shared OkHttpClient on first use, with the same connect, read and write timeout and
 * two application interceptors that OkHttp runs in the order added: HttpDnsInterceptor first, then
 * DevUrlReportInterceptor. get() uses double-checked locking on the class, so threads calling it
 * at the same time still build only one client.
 */
package com.netease.cc.common.okhttp;

import com.netease.cc.common.okhttp.utils.DevUrlReportInterceptor;
import com.netease.cc.common.okhttp.utils.HttpDnsInterceptor;
import com.netease.cc.utils.app.AppContextHolder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * SDK唯一的OkHttpClient：先按HttpDNS缓存替换host，再检查线上是否请求了测试环境
 */
public final class OkHttpClientHolder {

    /**
     * Read only when the client is built, so changing it later has no effect on the client that
     * already exists.
     */
    public static long TIMEOUT_SECONDS = 15;

    /**
     * volatile so the unlocked first check in get() sees either null or a fully built client.
     */
    private static volatile OkHttpClient sClient;

    public static OkHttpClient get() {
        if (sClient == null) {
            synchronized (OkHttpClientHolder.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .addInterceptor(new HttpDnsInterceptor())
                            .addInterceptor(new DevUrlReportInterceptor(AppContextHolder.getContext()))
                            .build();
                }
            }
        }
        return sClient;
    }
}
