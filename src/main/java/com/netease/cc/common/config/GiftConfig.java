/*
 * Persists a single gift configuration string in the key-value store named by ID, with static
 * calls to save, read or remove it, or to wipe that store.
 */
package com.netease.cc.common.config;

import android.annotation.SuppressLint;

import com.netease.cc.kv.KVBaseConfig;

@SuppressLint("ApplySharedPref")
public class GiftConfig extends KVBaseConfig {
    public static final String ID = "com.netease.ccrecordlivesdk.giftconfig";
    private static String GIFT_CONFIG = "gift_config";

    public static void saveGiftConfig(String value) {
        setString(ID, GIFT_CONFIG, value);
    }

    public static String getGiftConfig() {
        // A missing entry reads as an empty string.
        return getString(ID, GIFT_CONFIG, "");
    }

    public static void clearGiftConfig() {
        remove(ID, GIFT_CONFIG);
    }
    /**
     * Empties the whole store, not just the gift entry.
     */
    public static void clear() {
        clear(ID);
    }

}
