/*
 * Strategies for turning an OkHttp Response into a value, with three shared stateless instances.
 * Each reads the whole body as text and returns it as is, as a JSONObject or as a JSONArray. The
 * nested parsers implement the raw type, so parse returns Object and callers cast the result.
 */
package com.netease.cc.common.okhttp.utils;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析访问结果
 */
public interface ResponseParser<T> {

    JsonObjectParser JSON_OBJECT_PARSER = new JsonObjectParser();
    StringParser STRING_PARSER = new StringParser();
    JsonArrayParser JSON_ARRAY_PARSER = new JsonArrayParser();

    /**
     * 解析response
     */
    T parse(Response response) throws Exception;

    /**
     * 解析response body为json
     */
    final class JsonObjectParser implements ResponseParser {
        @Override
        public final Object parse(Response response) throws Exception {
            // Consumes the body; text that is not a JSON object makes the JSONObject constructor
            // throw JSONException.
            return new JSONObject(response.body().string());
        }
    }

    /**
     * 解析response body为string
     */
    final class StringParser implements ResponseParser {
        @Override
        public final Object parse(Response response) throws Exception {
            return response.body().string();
        }
    }

    /**
     * 解析response body为json array
     */
    final class JsonArrayParser implements ResponseParser {
        @Override
        public final Object parse(Response response) throws Exception {
            // Throws JSONException unless the body text is a JSON array.
            return new JSONArray(response.body().string());
        }
    }
}
