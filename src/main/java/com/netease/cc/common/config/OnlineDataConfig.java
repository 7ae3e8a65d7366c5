/*
 * Stores online data version strings in the store named by ID, one entry per name and version
 * pair, under a key that formatKey builds from the pattern with name and version. The Context
 * overloads fill the version slot with the current app version, so an entry saved under one app
 * version is looked up under a different key once the app version changes.
 */
package com.netease.cc.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.version.AppVersionUtil;

public class OnlineDataConfig extends KVBaseConfig {
    public static final String ID = "com.netease.cc.config.online_data";

    public static void setOnlineDataVersion(String name, String version, String value) {
        // Each name and version pair maps to its own key, so saving under a new version leaves
        // older entries in place until removed or cleared.
        setString(ID, formatKey("online_data_%s_%s", name, version), value);
    }

    public static String getOnlineDataVersion(String name, String version) {
        return getString(ID, formatKey("online_data_%s_%s", name, version), "");
    }

    public static String getOnlineDataVersion(String name, String version, String defaultValue) {
        return getString(ID, formatKey("online_data_%s_%s", name, version), defaultValue);
    }

    public static void removeOnlineDataVersion(String name, String version) {
        remove(ID, formatKey("online_data_%s_%s", name, version));
    }

    public static void clear() {
        clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }

    public static String getOnlineDataVersion(Context context, String name) {
        // Looks up the entry for name under the running app version.
        return getOnlineDataVersion(name, AppVersionUtil.getAppVersion());
    }

    /**
     * Mind the argument order: the third parameter becomes the stored value, while the key's
     * version comes from the app version.
     */
    public static void setOnlineDataVersion(Context context, String name, String version) {
        setOnlineDataVersion(name, AppVersionUtil.getAppVersion(), version);
    }

}
