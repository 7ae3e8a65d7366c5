/*
 * Offers keyed string reads, a clear and the raw SharedPreferences for the store named by ID.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

public class JsonTableConfig extends KVBaseConfig {
    public static final String ID = "online_data_json_table";

    public static void clear() {
        clear(ID);
    }

    public static final String getValue(String key) {
        // Missing keys read as an empty string.
        return getString(ID, key, "");
    }

    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }

}
