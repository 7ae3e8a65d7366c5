/*
 * Static helpers that read and write single values in per-id SharedPreferences files taken from
 * the application Context. Each write opens an editor, changes one key and commits at once.
 * Callers pass the same id to reach the same file, and can build keys with formatKey.
 */
package com.netease.cc.kv;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.utils.app.AppContextHolder;

import java.util.Locale;

/**
 * 键值配置的基类：每个配置 id 对应一个 SharedPreferences 文件，写入即 commit。
 */
public class KVBaseConfig {

    /**
     * Each call looks the file up again by id through AppContextHolder, so all helpers need the
     * application Context to be available. MODE_PRIVATE keeps the file readable by this app only.
     */
    public static SharedPreferences getSharedPref(String id) {
        return AppContextHolder.getContext().getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    public static void setString(String id, String key, String value) {
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes, so each setter returns only after its value is stored.
        getSharedPref(id).edit().putString(key, value).commit();
    }

    public static String getString(String id, String key, String defaultValue) {
        return getSharedPref(id).getString(key, defaultValue);
    }

    public static void setInt(String id, String key, int value) {
        getSharedPref(id).edit().putInt(key, value).commit();
    }

    public static int getInt(String id, String key, int defaultValue) {
        return getSharedPref(id).getInt(key, defaultValue);
    }

    public static void setBoolean(String id, String key, boolean value) {
        getSharedPref(id).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String id, String key, boolean defaultValue) {
        return getSharedPref(id).getBoolean(key, defaultValue);
    }

    public static void remove(String id, String key) {
        getSharedPref(id).edit().remove(key).commit();
    }

    public static void clear(String id) {
        getSharedPref(id).edit().clear().commit();
    }

    /**
     * Locale.US keeps digits in ASCII whatever the device language, so a key built from numbers is
     * always the same string; for example, formatKey("room_%d", 12) gives "room_12".
     */
    public static String formatKey(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
