/*
 * Builds a form POST from params and headers and adds a Bearer header when jwtContext holds a
 * token, then enqueues it with RequestCall. The public request allows a single retry, made with
 * retrying turned off, so a second 401 is parsed and delivered like any other reply. Every outcome
 * ends in deliver, which posts onSuccess or onFailure through ThreadUtil.
 */
package com.netease.cc.common.okhttp;

import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.jwt.JwtContext;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.call.RequestCall;
import com.netease.cc.utils.thread.ThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 带jwt（Authorization: Bearer）的POST请求，结果在主线程交给JwtCallback。
 * 服务器回401（token过期或作废）时作废token，由jwtContext的JwtHelper重新获取后再请求一次。
 */
public final class JwtHttpClient {

    private static final String TAG = "TAG_JWT";

    public static void request(String url, Map<String, String> headers, Map<String, String> params,
                               JwtCallback callback, JwtContext jwtContext) {
        request(url, headers, params, callback, jwtContext, true);
    }

    private static void request(final String url, final Map<String, String> headers, final Map<String, String> params,
                                final JwtCallback callback, final JwtContext jwtContext, final boolean retryExpired) {
        FormBody.Builder form = new FormBody.Builder();
        // Null params send an empty form body, and the request is still a POST.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value with the same name, so the Authorization set
                // below overrides one passed in headers.
                builder.header(header.getKey(), header.getValue());
            }
        }
        // With no token the request goes out without Authorization; a 401 then takes the refresh
        // path, and the retry carries the new token.
        if (jwtContext != null && jwtContext.getToken() != null) {
            builder.header("Authorization", "Bearer " + jwtContext.getToken());
        }
        new RequestCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // retryExpired is true only on the first attempt, which limits refreshing to once
                // per call; with a null context a 401 is delivered as a normal reply.
                if (response.code() == 401 && retryExpired && jwtContext != null) {
                    // The unread 401 body is closed so its connection is released before the
                    // retry.
                    response.close();
                    CLog.i(TAG, "jwt expired, refresh: %s", url);
                    jwtContext.invalidate();
                    jwtContext.getHelper().runWithJwt(new Runnable() {
                        @Override
                        public void run() {
                            // The retry rebuilds the form and headers from the same maps. If the
                            // token fetch fails, only the helper's own JwtCallback hears of it,
                            // and this callback gets nothing.
                            request(url, headers, params, callback, jwtContext, false);
                        }
                    });
                    return;
                }
                try {
                    deliver(callback, RequestCall.readJson(response), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private static void deliver(final JwtCallback callback, final JSONObject json, final Exception e) {
        if (e != null) {
            CLog.w(TAG, "request failed", e);
        }
        // A null callback is allowed: errors were already logged above, and successes are dropped.
        if (callback == null) {
            return;
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // The branch depends only on e, so each delivered outcome is exactly one of
                // onSuccess or onFailure.
                if (e == null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
