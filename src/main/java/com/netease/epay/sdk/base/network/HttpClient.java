/*
 * Sends an epay API call asynchronously and delivers its outcome on the main thread. startRequest
 * builds a POST to SdkConfig.serverUrl plus the path, with a body from Base64DataConverter. It
 * enqueues the call on a process-wide OkHttpClient that getClient creates on first use. A missing
 * server URL, an IO error, a non-2xx status or an undecodable response all go through failOnMain;
 * a decoded body goes to dispatch, which calls success with the result parseBody picks or hands a
 * NewBaseResponse to dispatchFailure. On every path the loading dialog is dismissed and
 * onResponseArrived runs before any other callback.
 */
package com.netease.epay.sdk.base.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.error.MappingErrorCode;
import com.netease.epay.sdk.base.npm.NetPerformanceConfig;
import com.netease.epay.sdk.base.npm.NpmDataCallback;
import com.netease.epay.sdk.base.npm.NpmManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * epay 接口请求：报文经 Base64DataConverter 编码签名后 POST 到 SdkConfig.serverUrl + 接口路径，
 * 应答验签解码后在主线程分发给回调
 */
public class HttpClient {
    /**
     * Log tag under which getClient's NpmDataCallback writes the monitor's JSON for each call.
     */
    private static final String NPM_TAG = "EpayNpm";

    /** 进程内共用，第一次请求时建立 */
    static OkHttpClient okHttpClient;
    /**
     * Assigned only inside getClient, under its lock and before the client is built, so it
     * reflects the monitoring config seen on first use.
     */
    private static NpmManager npmManager;
    /**
     * Bound to the main looper, so dialog dismissal and all callbacks run on the UI thread even
     * though OkHttp calls back on its own worker threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param showLoading activity 不为 null 时，请求期间显示加载框
     * @param activity    回调所在界面，可为 null
     */
    public static <T> void startRequest(final String urlPath, JSONObject params, boolean showLoading,
                                        final FragmentActivity activity, final INetCallback<T> callback) {
        // This check comes before any dialog is shown, but the failure is still posted, so callers
        // receive it asynchronously here too.
        if (TextUtils.isEmpty(SdkConfig.serverUrl)) {
            LogUtil.e("SdkConfig.serverUrl not set");
            failOnMain(urlPath, activity, callback, null,
                    new NewBaseResponse(MappingErrorCode.Common.FAIL_NETWORK_ERROR, "网络连接失败，请稍后重试"));
            return;
        }
        // The dialog needs an activity to attach to; with showLoading true and a null activity no
        // dialog appears, and the later dismiss calls receive null.
        final ProgressDialog loading = showLoading && activity != null
                ? ProgressDialog.show(activity, null, "加载中...") : null;
        // The URL is plain concatenation of serverUrl and urlPath, and the original params stay
        // attached to the Request as its tag.
        Request request = new Request.Builder()
                .url(SdkConfig.serverUrl + urlPath)
                .post(Base64DataConverter.convertRequest(urlPath, params))
                .tag(new EpayNetRequest(params))
                .build();
        // enqueue returns at once; both methods below run on an OkHttp thread, not on the caller's
        // thread.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(urlPath + " failed", e);
                failOnMain(urlPath, activity, callback, loading,
                        new NewBaseResponse(MappingErrorCode.Common.FAIL_NETWORK_ERROR, "网络连接失败，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // A non-2xx status is reported before the body is read, with the status in the
                    // message; for example, 502 yields a message ending in [502].
                    if (!response.isSuccessful()) {
                        failOnMain(urlPath, activity, callback, loading,
                                new NewBaseResponse(MappingErrorCode.Common.FAIL_NETWORK_HTTP_ERROR, "网络请求失败[" + response.code() + "]"));
                        return;
                    }
                    // Decoding happens here, off the main thread, so only the resulting string is
                    // handed to the main thread.
                    body = Base64DataConverter.convert(urlPath, response);
                } catch (Exception e) {
                    // convert 读不到 msg 时抛出 "FC0004:..."
                    LogUtil.e(urlPath + " bad response", e);
                    failOnMain(urlPath, activity, callback, loading,
                            new NewBaseResponse(MappingErrorCode.Common.FAIL_SERVER_RESPONSE_ERROR, "服务器返回数据有误"));
                    return;
                } finally {
                    // Runs on every branch, including the early returns, so the response is closed
                    // whether or not its body was read.
                    response.close();
                }
                // Posted only after decoding succeeds; body is final, so the runnable can capture
                // it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(loading);
                        dispatch(urlPath, body, activity, callback);
                    }
                });
            }
        });
    }

    /**
     * synchronized so that concurrent first requests build a single client, with a 15 s connect
     * timeout and a 30 s read timeout. When enabled, the monitor hooks into the builder before
     * build(), so the shared client carries it.
     */
    static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            // Evaluated once, so changing the config later does not affect the client already
            // built.
            if (NetPerformanceConfig.getInstance().isEnabled(BaseData.getContext())) {
                npmManager = new NpmManager();
                npmManager.init(builder, new NpmDataCallback() {
                    @Override
                    public void onData(String json) {
                        LogUtil.d(NPM_TAG, json);
                    }
                });
                npmManager.start();
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * 网络性能监控，配置未开启时为 null
     */
    public static NpmManager getNpmManager() {
        return npmManager;
    }

    /**
     * Runs on the main thread. A body that is not JSON becomes a server-response error; otherwise
     * success requires operationResp to equal BaseConstants.SUCCESS_CODE exactly.
     */
    private static <T> void dispatch(String urlPath, String body, FragmentActivity activity, INetCallback<T> callback) {
        // Called before parsing, so the callback learns the call finished whatever the outcome.
        callback.onResponseArrived();
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            dispatchFailure(urlPath, activity, callback, new NewBaseResponse(MappingErrorCode.Common.FAIL_SERVER_RESPONSE_ERROR, "服务器返回数据有误"));
            return;
        }
        NewBaseResponse response = new NewBaseResponse(json);
        if (BaseConstants.SUCCESS_CODE.equals(response.retcode)) {
            callback.success(activity, parseBody(body, json, callback));
        } else {
            dispatchFailure(urlPath, activity, callback, response);
        }
    }

    /**
     * Failures are routed in this order: parseFailureBySelf may claim a failure outright;
     * risk-block codes go to onRiskBlock; all others go to onSuggestionError with isHome false,
     * and onUnhandledFail runs only when that returns false.
     */
    private static <T> void dispatchFailure(String urlPath, FragmentActivity activity, INetCallback<T> callback,
                                            NewBaseResponse response) {
        if (callback.parseFailureBySelf(response)) {
            return;
        }
        if (BaseConstants.isRiskBlockCode(response.retcode)) {
            callback.onRiskBlock(activity, response);
        } else if (!callback.onSuggestionError(activity, urlPath, response, false)) {
            callback.onUnhandledFail(activity, response);
        }
    }

    /**
     * Called from the caller's thread and from OkHttp threads; all dialog and callback work is
     * deferred to the main thread.
     */
    private static <T> void failOnMain(final String urlPath, final FragmentActivity activity, final INetCallback<T> callback,
                                       final ProgressDialog loading, final NewBaseResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(loading);
                callback.onResponseArrived();
                dispatchFailure(urlPath, activity, callback, response);
            }
        });
    }

    private static void dismiss(ProgressDialog loading) {
        // Accepts a null dialog (no loading was requested) as well as one that has already been
        // closed.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * 结果类型依次取 onBodyJson、targetResponseClass、回调类的泛型参数；
     * Object / JSONObject 得到整个应答 json
     */
    @SuppressWarnings("unchecked")
    private static <T> T parseBody(String body, JSONObject json, INetCallback<T> callback) {
        // A non-null result from onBodyJson wins outright, so a callback can parse the raw string
        // itself.
        T result = callback.onBodyJson(body);
        if (result != null) {
            return result;
        }
        // An explicit targetResponseClass takes precedence over the generic argument found by
        // reflection.
        Class<?> clazz = callback.targetResponseClass();
        if (clazz == null) {
            clazz = responseClassOf(callback.getClass());
        }
        // When no earlier step supplies a result, a callback typed with JSONObject receives the
        // full response object, operationResp included.
        if (clazz == null || clazz == Object.class || clazz == JSONObject.class) {
            return (T) json;
        }
        if (clazz == String.class) {
            return (T) body;
        }
        // Any other class is filled from the whole response JSON by LogicUtil.json2Object.
        return (T) LogicUtil.json2Object(json, clazz);
    }

    /**
     * Walks up from the callback's class through its superclasses. At each level it checks the
     * implemented interfaces and then the generic superclass, and returns the first type argument
     * of the first parameterized INetCallback-derived type whose argument is a concrete Class. For
     * new AbsNetCallback<QueryBankFormInfo>() {...} that is QueryBankFormInfo. An argument like
     * List<X>, or a type variable, is skipped, and null is returned when nothing matches.
     */
    private static Class<?> responseClassOf(Class<?> callbackClass) {
        for (Class<?> c = callbackClass; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(c.getGenericSuperclass());
            for (Type type : types) {
                if (type instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) type;
                    Type arg = pt.getActualTypeArguments()[0];
                    if (pt.getRawType() instanceof Class && INetCallback.class.isAssignableFrom((Class<?>) pt.getRawType())
                            && arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        return null;
    }
}
