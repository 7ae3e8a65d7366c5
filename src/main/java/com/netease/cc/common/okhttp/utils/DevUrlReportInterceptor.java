/*
 * OkHttp interceptor that watches outgoing requests for a host containing "test-server.example"
 * while UrlConfig.devMode is off. Such a URL is reported through DevUrlReporter with the held
 * Context, unless it contains UrlConfig.errorReportPath, in which case it is only logged. Every
 * request is then passed on unchanged.
 */
package com.netease.cc.common.okhttp.utils;

import android.content.Context;

import com.netease.cc.common.log.CLog;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.DevUrlReporter;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检测线上是否有测试环境的url
 */
public final class DevUrlReportInterceptor implements Interceptor {

    /**
     * Held only so it can be passed to DevUrlReporter.report.
     */
    private Context context;

    /**
     * @param context context
     */
    public DevUrlReportInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // Detection only: a matching request is never altered or blocked, so it still reaches the
        // test host after the report and log line.
        if (url.host().contains("test-server.example") && !UrlConfig.devMode) {
            // url上报，需要过滤到自己本身的上报errorReportPath
            if (!url.toString().contains(UrlConfig.errorReportPath)) {
                DevUrlReporter.report(context, url.toString());
            } else {
                CLog.et("ReportUtil的http请求在生产环境使用的是测试环境参数！！！");
            }
            CLog.et("生产环境存在dev的url：" + url.toString());
        }
        return chain.proceed(request);
    }
}
