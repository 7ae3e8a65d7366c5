/*
 * Reads a JSON response body into the requested class, using one shared Gson instance.
 */
package com.netease.loginapi.impl.reader;

import com.google.gson.Gson;
import com.netease.loginapi.http.ResponseReader;

/**
 * 把 JSON 应答读成想要的类
 */
public class DefaultResponseReader implements ResponseReader {

    private static final Gson GSON = new Gson();

    @Override
    public Object read(String body, Class<?> want) throws Exception {
        // Malformed JSON makes Gson throw, and read passes that on.
        return GSON.fromJson(body, want);
    }
}
