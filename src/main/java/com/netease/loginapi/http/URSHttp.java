package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.impl.reader.DefaultResponseReader;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * URS 请求的入口：{@code URSHttp.async(api, callback)} 得到一个 builder，设好后 post/request 发出
 */
public class URSHttp {

    public static AsyncCommsBuilder async(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(ursapi, callback);
    }

    public static class AsyncCommsBuilder {

        final URSAPI ursapi;
        final AsyncHttpComms.AsyncCommsCallback callback;
        URSAPIBuilder ursapiBuilder;
        /** Result codes that count as success; 201 unless set. */
        int[] acceptCodes = {201};
        ResponseReader responseReader = new DefaultResponseReader();
        Object tag;
        Class<?> want;
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<Pretask> pretasks = new ArrayList<>();

        AsyncCommsBuilder(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback) {
            this.ursapi = ursapi;
            this.callback = callback;
        }

        /** The config, callback and tag of the builder are used, and its pretasks are added. */
        public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder builder) {
            this.ursapiBuilder = builder;
            pretasks.addAll(builder.getPretasks());
            return this;
        }

        public AsyncCommsBuilder setAcceptCode(int... codes) {
            this.acceptCodes = codes;
            return this;
        }

        public AsyncCommsBuilder setResponseReader(ResponseReader reader) {
            this.responseReader = reader;
            return this;
        }

        /** A non-null tag overrides the URSAPIBuilder's tag for this request. */
        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public AsyncCommsBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public AsyncCommsBuilder addPretask(Pretask pretask) {
            pretasks.add(pretask);
            return this;
        }

        public AsyncCommsBuilder clearPretasks() {
            pretasks.clear();
            return this;
        }

        /** The class the answer is read into. */
        public AsyncCommsBuilder want(Class<?> want) {
            this.want = want;
            return this;
        }

        /** Posts to a path of the URS server set by URSdk.setServerAddress. */
        public void post(String path, Parameterizable params) {
            request(HttpMethod.POST, path, params);
        }

        /**
         * Sends the request off the calling thread. A path (starting with "/") goes to the URS
         * server with the shared parameters; an absolute URL is requested as it is.
         */
        public void request(HttpMethod method, String url, Parameterizable params) {
            new AsyncHttpComms(this, method, url, params).start();
        }

        /**
         * Posts on the calling thread and returns what the callback makes of the accepted answer;
         * for pretasks, which already run on a request thread. A failure is thrown, and reported
         * by the request the pretask runs for.
         */
        public Object postNow(String path, Parameterizable params) throws Exception {
            return new AsyncHttpComms(this, HttpMethod.POST, path, params).call();
        }
    }
}
