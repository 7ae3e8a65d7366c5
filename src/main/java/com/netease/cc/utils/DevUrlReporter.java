/*
 * Reports a test-environment URL seen in production to the monitor's error-report path. It sends
 * an asynchronous form POST carrying the URL, the type "dev_url" and the host app's version.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.call.RequestCall;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.version.AppVersionUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把线上请求到的测试环境url上报到监控（UrlConfig.errorReportPath）
 */
public final class DevUrlReporter {

    public static void report(Context context, String url) {
        // The form body holds three fields: the fixed type "dev_url", the URL, and the versionName
        // from AppVersionUtil, which is an empty string when the version can't be read.
        Request request = new Request.Builder()
                .url(UrlBuilder.withMonitorHost(UrlConfig.errorReportPath))
                .post(new FormBody.Builder()
                        .add("type", "dev_url")
                        .add("url", url)
                        .add("app_version", AppVersionUtil.getAppVersion())
                        .build())
                .build();
        // The request is enqueued, so report returns at once and the outcome arrives on OkHttp's
        // callback thread.
        new RequestCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed report is only logged and never retried.
                CLog.w("DevUrlReporter", "report failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, but the response is closed so its connection is released.
                response.close();
            }
        });
    }
}
