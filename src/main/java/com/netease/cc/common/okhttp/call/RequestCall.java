/*
 * Wraps one OkHttp request. enqueue() creates a Call from the shared client and keeps it in
 * rawCall so it can be cancelled. It passes results to the caller's callback unless the call was
 * cancelled. readJson() turns a finished response into a JSONObject and closes it on every path.
 */
package com.netease.cc.common.okhttp.call;

import com.netease.cc.common.okhttp.OkHttpClientHolder;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.okhttp.utils.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 一次http请求。取消（rawCall.cancel）后不再回调
 */
public final class RequestCall {

    /**
     * Null until enqueue() runs, and set on the calling thread before the request is queued.
     */
    public Call rawCall;
    /** 取消后为4（由HttpCallDisposable写入） */
    public volatile int state;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.url().toString();
    }

    /**
     * 在OkHttp的线程回调
     */
    public RequestCall enqueue(final Callback callback) {
        // Each call to enqueue creates a new Call and replaces rawCall, so calling it twice sends
        // the request twice.
        rawCall = OkHttpClientHolder.get().newCall(request);
        rawCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The caller never sees a cancelled call's response, so it is closed here;
                // otherwise its body would stay open.
                if (call.isCanceled()) {
                    response.close();
                    return;
                }
                callback.onResponse(call, response);
            }
        });
        return this;
    }

    /**
     * 2xx时把body解析为JSONObject，否则抛出带响应的HttpException；读完关闭response
     */
    public static JSONObject readJson(Response response) throws Exception {
        try {
            if (!response.isSuccessful()) {
                // The finally block below still closes the response after this throw, even though
                // the response is attached to the exception.
                throw new HttpException("http " + response.code()).withResponse(response);
            }
            return (JSONObject) ResponseParser.JSON_OBJECT_PARSER.parse(response);
        } finally {
            response.close();
        }
    }
}
