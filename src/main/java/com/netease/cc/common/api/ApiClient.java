/*
 * Builds URLs against the web and API hosts and sends the live-income query through OkHttp.
 * requestData enqueues a GET, and both network outcomes end in deliver. deliver logs failures and
 * posts the callback through ThreadUtil. JsonCallback then gets onSuccess with the parsed JSON and
 * HTTP code, or onFailure with the exception and code, where 0 means no response arrived.
 */
package com.netease.cc.common.api;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.call.RequestCall;
import com.netease.cc.common.okhttp.callback.JsonCallback;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.thread.ThreadUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * CC web接口（不需要jwt的部分）
 */
public final class ApiClient {

    private static final String TAG = "ApiClient";

    /**
     * 相对路径补上web域名，完整url原样返回
     */
    public static String buildUrl(String url) {
        return UrlBuilder.withWebHost(url);
    }

    /**
     * 查询主播在房间里的C券收入，回包 {data:{journal}}
     */
    public static RequestCall requestData(int uid, int roomId, final JsonCallback callback) {
        // uid and room_id are added as decimal query parameters on the API host path; uid 42 and
        // room 7 add uid=42&room_id=7.
        HttpUrl url = HttpUrl.get(UrlBuilder.withApiHost(UrlConfig.liveIncomePath)).newBuilder()
                .addQueryParameter("uid", String.valueOf(uid))
                .addQueryParameter("room_id", String.valueOf(roomId))
                .build();
        return new RequestCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived, so the code passed on is 0.
                deliver(callback, null, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read before parsing, so a body that cannot be parsed still reports
                // its real HTTP code.
                int code = response.code();
                try {
                    deliver(callback, RequestCall.readJson(response), null, code);
                } catch (Exception e) {
                    deliver(callback, null, e, code);
                }
            }
        });
    }

    private static void deliver(final JsonCallback callback, final JSONObject json, final Exception e, final int code) {
        if (e != null) {
            CLog.w(TAG, "request failed", e);
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // The branch depends only on e, so each request ends in exactly one of onSuccess
                // or onFailure.
                if (e == null) {
                    callback.onSuccess(json, code);
                } else {
                    callback.onFailure(e, code);
                }
            }
        });
    }
}
