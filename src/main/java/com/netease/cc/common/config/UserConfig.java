/*
 * Static accessors for the logged-in user's uid and bound phone in one KV store. Strings default
 * to empty and the bound flag to false; clear passes ID to KVBaseConfig.clear.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.text.NumberParser;

/**
 * 当前登录用户的信息
 */
public class UserConfig extends KVBaseConfig {
    public static final String ID = "com.netease.cc.user.configuration";

    public static void setUserUID(String uid) {
        setString(ID, "uid", uid);
    }

    public static String getUserUID() {
        return getString(ID, "uid", "");
    }

    /**
     * 未登录时为 0
     */
    public static int getUserIntUID() {
        // Parses the stored uid string, which is empty by default.
        return NumberParser.parseInt(getUserUID());
    }

    public static void setBindPhone(String phone) {
        setString(ID, "bindPhone", phone);
    }

    public static String getBindPhone() {
        return getString(ID, "bindPhone", "");
    }

    /**
     * A separate flag from the bindPhone string, so a number can be stored while this stays false.
     */
    public static void setRealBindPhone(boolean bound) {
        setBoolean(ID, "realBindPhone", bound);
    }

    public static boolean getRealBindPhone() {
        return getBoolean(ID, "realBindPhone", false);
    }

    public static void clear() {
        clear(ID);
    }
}
