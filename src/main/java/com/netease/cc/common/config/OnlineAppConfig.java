/*
 * Holds online app switches and settings as strings under caller-chosen keys in the store named by
 * ID, and reads them back as raw strings, booleans or ints. Booleans are stored as "1" or "0". Int
 * reads log and return the caller's default when the stored text is empty.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.text.NumberParser;

public class OnlineAppConfig extends KVBaseConfig {
    private static final String TAG = "OnlineAppConfig";
    public static final String ID = "com.netease.cc.config.online_app";

    public static void setDBValue(String key, String value) {
        setString(ID, key, value);
    }

    //开关专用1/0
    public static boolean getBooleanValue(String key, boolean defaultValue) {
        // The default is encoded as "1" or "0" so a missing key yields defaultValue; any stored
        // text other than exactly "1", such as "true" or "2", reads as false.
        String dbValue = getDBValue(key, (defaultValue ? "1" : "0"));
        return "1".equals(dbValue);
    }

    public static String getDBValue(String key) {
        return getDBValue(key, "");
    }

    public static String getDBValue(String key, String defaultValue) {
        return getString(ID, key, defaultValue);
    }

    public static int getIntValue(String key, int defaultValue) {
        // Reads with an empty-string default, so a missing key and a stored empty value both take
        // the logged default path below.
        String value = getDBValue(key);

        if (NumberParser.isEmpty(value)) {
            Log.w(TAG,
                    NumberParser.format("getIntValue() key:%s value is empty, and use default:%d", key,
                            defaultValue),
                    true);
            return defaultValue;
        }

        return NumberParser.parseInt(value, defaultValue);
    }

    public static void clearDBValue() {
        // Empties the separate online data store as well as this one, so both are cleared
        // together.
        OnlineDataConfig.clear();
        clear();
    }

    public static void clear() {
        clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }

}
