/*
 * Fetches a jwt for the current uid and runs an action once a token is held. runWithJwt runs the
 * action at once while jwtContext is still valid. Otherwise it posts the uid to the jwt path and
 * stores the returned token and expiry in jwtContext, then runs the action on the OkHttp callback
 * thread. On failure the action never runs, and the error goes to the JwtCallback through
 * ThreadUtil. JwtHttpClient reaches this helper through the context when it needs to refresh after
 * a 401.
 */
package com.netease.cc.common.jwt;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.call.RequestCall;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.text.NumberParser;
import com.netease.cc.utils.thread.ThreadUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 先取jwt（UrlConfig.jwtPath，按uid签发），保存在jwtContext里，再执行要带jwt的请求；
 * 取不到时把失败交给setJwtCallback设置的回调
 */
public class JwtHelper {

    private static final String TAG = "TAG_JWT";

    /**
     * The context keeps a back reference to this helper, which is how JwtHttpClient finds it for a
     * refresh.
     */
    public JwtContext jwtContext = new JwtContext(this);
    private JwtCallback jwtCallback;

    public JwtHelper() {
    }

    public void setJwtCallback(JwtCallback callback) {
        jwtCallback = callback;
    }

    /**
     * token有效时直接执行action，否则取到新token后在网络线程执行
     */
    public void runWithJwt(final Runnable action) {
        if (jwtContext.isValid()) {
            action.run();
            return;
        }
        // Read once here, so a setJwtCallback made while the request is in flight does not change
        // who hears about this failure.
        final JwtCallback callback = jwtCallback;
        Request request = new Request.Builder()
                .url(UrlBuilder.withApiHost(UrlConfig.jwtPath))
                .post(new FormBody.Builder().add("uid", UserConfig.getUserUID()).build())
                .build();
        new RequestCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = RequestCall.readJson(response);
                    JSONObject data = json.optJSONObject("data");
                    String token = data == null ? null : data.optString("token", null);
                    // A missing data object or token is turned into an HttpException, so it takes
                    // the same failure path as a network error.
                    if (NumberParser.isEmpty(token)) {
                        throw new HttpException("no jwt in " + json);
                    }
                    // A reply without expire_in stores an expiry of now: the token serves this
                    // action, but the next runWithJwt fetches again.
                    jwtContext.update(token, data.optLong("expire_in", 0));
                } catch (Exception e) {
                    fail(callback, e);
                    // Returning here means the action runs only after a token was stored.
                    return;
                }
                // Runs outside the try, so an exception thrown by the action is not reported as a
                // jwt failure.
                action.run();
            }
        });
    }

    private static void fail(final JwtCallback callback, final Exception e) {
        CLog.w(TAG, "runWithJwt failed", e);
        // With no callback set, the failure is only logged.
        if (callback != null) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }
}
