/*
 * Converts JSON into model objects with one shared Gson instance. A JSONObject is first turned
 * into its string form, and null input or malformed JSON gives null.
 */
package com.netease.cc.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * JSON 与模型类之间的转换（Gson，按 @SerializedName 取字段名）。
 */
public final class JsonModel {

    private static final Gson GSON = new Gson();

    private JsonModel() {
    }

    /**
     * json 为 null 或不能转成 clazz 时返回 null
     */
    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        // The object goes through its string form, so both overloads parse the same way.
        return parseObject(json.toString(), clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
