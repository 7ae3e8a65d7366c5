/*
 * OkHttp interceptor that sends a request to a cached IP instead of its host name. It asks
 * HttpDnsManager for an IP for the URL's host. On a hit it switches https to http, swaps the host
 * in the URL for the IP and keeps the original name in the Host header. Otherwise the request goes
 * out unchanged.
 */
package com.netease.cc.common.okhttp.utils;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.text.NumberParser;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将请求的host替换为HttpDNS缓存中的ip的拦截器
 */
public final class HttpDnsInterceptor implements Interceptor {
    private static final String TAG = "HttpDNS";

    @Override
    public final okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String originHost = httpUrl.host();
        // getIpByHost is static, so this reads the shared static cache whatever getInstance
        // returns; an empty string means there is no usable entry.
        String ip = HttpDnsManager.getInstance().getIpByHost(originHost);
        Request.Builder builder = request.newBuilder();
        if (NumberParser.isNotEmpty(ip)) {
            // 如果是https协议替换成http
            String url = httpUrl.toString();
            if (url != null && httpUrl.scheme() != null && httpUrl.isHttps()) {
                url = url.replaceFirst("https", "http");
            }
            Log.i(TAG, "origin url:" + url, false);
            Log.i(TAG, "origin host:" + originHost, false);
            builder.url(HttpDnsManager.replaceHost(url, originHost, ip));
            builder.header("Host", originHost);
            Log.e(TAG, originHost + "已替换成ip：" + ip, true);
        }
        Request newRequest = builder.build();
        if (NumberParser.isNotEmpty(ip)) {
            Log.i(TAG, "newUrl:" + newRequest.url(), false);
        }
        return chain.proceed(newRequest);
    }

}
