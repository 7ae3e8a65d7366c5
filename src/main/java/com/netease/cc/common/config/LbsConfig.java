/*
 * Keeps two location-service values, an int under "result" and an IP info string under "ipinfo",
 * in the store named by ID, with set, get, default-taking get and remove calls for each.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

public class LbsConfig extends KVBaseConfig {
    public static final String ID = "com.netease.cc.lbsconfig";

    public static void setLbsResult(int result) {
        setInt(ID, "result", result);
    }

    public static int getLbsResult() {
        // Returns 0 when nothing is stored; use the overload below when 0 is itself a meaningful
        // result.
        return getInt(ID, "result", 0);
    }

    public static int getLbsResult(int defaultValue) {
        return getInt(ID, "result", defaultValue);
    }

    public static void removeLbsResult() {
        remove(ID, "result");
    }

    public static void setLbsIpInfo(String lbsIpInfo) {
        setString(ID, "ipinfo", lbsIpInfo);
    }

    public static String getLbsIpInfo() {
        // An absent entry reads as an empty string unless a default is passed to the overload
        // below.
        return getString(ID, "ipinfo", "");
    }

    public static String getLbsIpInfo(String defaultValue) {
        return getString(ID, "ipinfo", defaultValue);
    }

    public static void removeLbsIpInfo() {
        remove(ID, "ipinfo");
    }

    /**
     * Removes both entries at once, along with any other key in this store.
     */
    public static void clear() {
        clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }
}
