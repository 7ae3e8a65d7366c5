/*
 * Runs one URS HTTP request configured by URSHttp.AsyncCommsBuilder. start() hands run() to a
 * shared pool of daemon threads. call() runs the pretasks, sends the form through send(), reads
 * the body with the builder's ResponseReader, checks the result code against the accept list and
 * lets the AsyncCommsCallback turn the answer into the result. run() maps each outcome to an error
 * kind and posts onSuccess or onError of the URSAPIBuilder's callback to the main looper.
 */
package com.netease.loginapi.http;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.vo.BaseResponse;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.StringUtil;
import com.netease.urs.android.http.utils.parameter.ParameterUtil;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次异步 HTTP 请求：在线程池上执行 pretask、发出表单请求、读出应答，
 * 结果码被接受时交 {@link AsyncCommsCallback} 处理，最后在主线程回调 URSAPIBuilder 的 {@link URSAPICallback}
 */
public class AsyncHttpComms {

    /** Handles an accepted answer of one URS request. */
    public interface AsyncCommsCallback {

        /**
         * Runs on the request thread with the answer read into the wanted class: keeps in config
         * what the answer carries and returns what the caller's onSuccess gets. Throwing turns
         * the request into an error.
         */
        Object onSuccess(NEConfig config, Object response) throws Exception;
    }

    private static final String TAG = "URSHttp";
    /**
     * Used for both connecting and reading, so a stalled request ends with an IOException after 15
     * seconds in either phase and is reported as IO_EXCEPTION with -1.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool adds a thread per concurrent request and reuses idle ones; daemon threads do
     * not keep the JVM alive for a pending request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "urs-http");
        t.setDaemon(true);
        return t;
    });

    private final URSHttp.AsyncCommsBuilder builder;
    private final HttpMethod method;
    private final String url;
    private final Parameterizable params;

    /**
     * Package-private; URSHttp.AsyncCommsBuilder creates it in request and postNow.
     */
    AsyncHttpComms(URSHttp.AsyncCommsBuilder builder, HttpMethod method, String url, Parameterizable params) {
        this.builder = builder;
        this.method = method;
        this.url = url;
        this.params = params;
    }

    void start() {
        // Returns at once; the exchange and the callback delivery both happen later.
        EXECUTOR.execute(this::run);
    }

    private void run() {
        try {
            deliverSuccess(call());
        } catch (Failure e) {
            // Failure is an IOException, so its catch must come before the IOException one.
            // Otherwise refused answers and HTTP errors would arrive as IO_EXCEPTION with -1 and
            // no raw answer.
            deliverError(e.code, e.resultCode, e.getMessage(), e.raw);
        } catch (IOException e) {
            Trace.pStack(TAG, e);
            deliverError(URSException.IO_EXCEPTION, -1, e.toString(), null);
        } catch (URSException e) {
            // URSException is a RuntimeException, so it is caught before Exception. It becomes
            // RUNTIME_EXCEPTION with its own code as resultCode; a missing server address gives
            // RUNTIME_EXCEPTION/-1.
            deliverError(URSException.RUNTIME_EXCEPTION, e.getCode(), e.getMessage(), null);
        } catch (Exception e) {
            Trace.pStack(TAG, e);
            // Anything else, such as a reader failure, a callback's exception or a null parameter
            // value, is reported as RUNTIME_EXCEPTION with -1.
            deliverError(URSException.RUNTIME_EXCEPTION, -1, "Exception:" + e, null);
        }
    }

    /**
     * Runs the request on this thread: the pretasks, the exchange, and the callback's handling of
     * an accepted answer, whose result it returns. A refused answer or an HTTP error throws
     * {@link Failure}.
     */
    Object call() throws Exception {
        // config is null when no URSAPIBuilder was set; then no id or key is added, and the
        // callback receives null.
        NEConfig config = builder.ursapiBuilder == null ? null : builder.ursapiBuilder.getConfig();
        // Pretasks run in list order; if one throws, nothing is sent and its exception goes
        // through run's catches.
        for (Pretask task : builder.pretasks) {
            task.execute();
        }
        String body = send(config);
        Object response = builder.responseReader.read(body, builder.want);
        // An answer that is not a BaseResponse gets code -1, so it passes only if -1 is accepted.
        // With the default {201} it is refused, and the raw body becomes the message.
        int code = response instanceof BaseResponse ? ((BaseResponse) response).getRetCode() : -1;
        if (!isAccepted(code)) {
            String message = response instanceof BaseResponse ? ((BaseResponse) response).getRetDesc() : body;
            throw new Failure(URSException.BUSINESS_EXCEPTION, code, message, response);
        }
        // Without a callback, the read answer itself is the result.
        return builder.callback == null ? response : builder.callback.onSuccess(config, response);
    }

    private boolean isAccepted(int code) {
        // A linear scan; an empty array accepts nothing.
        for (int accept : builder.acceptCodes) {
            if (accept == code) {
                return true;
            }
        }
        return false;
    }

    private String send(NEConfig config) throws IOException {
        List<NameValuePair> pairs = new ArrayList<>();
        String target = url;
        if (url.startsWith("/")) {
            String server = URSdk.getServerAddress();
            if (StringUtil.isEmpty(server)) {
                // Thrown as a URSException, so run reports it as RUNTIME_EXCEPTION.
                throw URSException.ofRuntime(-1, "URS server address not set (URSdk.setServerAddress)");
            }
            target = server + url;
            if (config != null) {
                // addIfSet leaves out an empty id or key, so a config that is not yet initialised
                // sends neither field.
                addIfSet(pairs, "id", config.getId());
                addIfSet(pairs, "key", config.getKey());
            }
        }
        pairs.addAll(ParameterUtil.toNameValuePairs(params));
        String form = encode(pairs);
        // Only GET puts the form in the URL, joining with "&" when a query is already there; only
        // POST writes it as the body.
        if (method == HttpMethod.GET && !form.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + form;
        }
        Trace.p(TAG, "%s %s", method, target);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (method == HttpMethod.POST) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Declares the exact body length and streams it without buffering; the form is
                // URL-encoded, so its byte count equals its character count.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = conn.getResponseCode();
            // Any status but 200, other 2xx codes included, fails as IO_EXCEPTION with the status
            // as resultCode; a 500 gives resultCode 500.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Failure(URSException.IO_EXCEPTION, status, "HTTP " + status + " " + conn.getResponseMessage(), null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                // The whole body is decoded as UTF-8 whatever charset the response declares.
                return buf.toString("UTF-8");
            }
        } finally {
            // Disconnects on success and on failure, after the body has been read.
            conn.disconnect();
        }
    }

    private static void addIfSet(List<NameValuePair> pairs, String name, String value) {
        if (!StringUtil.isEmpty(value)) {
            pairs.add(new BasicNameValuePair(name, value));
        }
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are encoded separately, so "a b" is sent as "a+b"; URLEncoder
            // throws NullPointerException for a null value.
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private Object tag() {
        // The request's own tag takes priority over the URSAPIBuilder's.
        if (builder.tag != null) {
            return builder.tag;
        }
        return builder.ursapiBuilder == null ? null : builder.ursapiBuilder.getTag();
    }

    private URSAPICallback callback() {
        // Called inside the posted task on the main thread, so the callback set at delivery time
        // is the one used; with none, the result is dropped.
        return builder.ursapiBuilder == null ? null : builder.ursapiBuilder.getCallback();
    }

    private void deliverSuccess(final Object data) {
        // The callback runs on the main thread after run() has returned; the request thread never
        // calls it.
        new Handler(Looper.getMainLooper()).post(() -> {
            URSAPICallback cb = callback();
            if (cb != null) {
                cb.onSuccess(builder.ursapi, data, tag());
            }
        });
    }

    private void deliverError(final int code, final int resultCode, final String message, final Object raw) {
        // Logged on the request thread, before the post.
        Trace.p(TAG, "%s failed: %d/%d %s", builder.ursapi, code, resultCode, message);
        new Handler(Looper.getMainLooper()).post(() -> {
            URSAPICallback cb = callback();
            if (cb != null) {
                cb.onError(builder.ursapi, code, resultCode, message, raw, tag());
            }
        });
    }

    /** A request that got no accepted answer: the onError arguments. */
    static class Failure extends IOException {
        /**
         * code is the URSException kind, resultCode the server's result code or HTTP status, and
         * raw the read answer or null.
         */
        final int code;
        final int resultCode;
        final Object raw;

        Failure(int code, int resultCode, String message, Object raw) {
            // Being an IOException lets send throw it through its own signature.
            super(message);
            this.code = code;
            this.resultCode = resultCode;
            this.raw = raw;
        }
    }
}
