/*
 * Static accessors over one KV store named by ID. The three sign-agreement flags default to false.
 * Skin JSON is kept per game type under a key formatted from skin_info_%d and the type.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

/**
 * 应用级的配置：主播签约状态和各游戏的开播皮肤缓存
 */
public class AppConfig extends KVBaseConfig {
    /**
     * Every accessor here passes this ID to KVBaseConfig.
     */
    public static final String ID = "com.netease.cc.app.configuration";

    public static void setCanLiveForSignAgreement(boolean canLive) {
        setBoolean(ID, "canLiveForSignAgreement", canLive);
    }

    public static boolean getCanLiveForSignAgreement() {
        return getBoolean(ID, "canLiveForSignAgreement", false);
    }

    public static void setSignedForSignAgreement(boolean signed) {
        setBoolean(ID, "signedForSignAgreement", signed);
    }

    public static boolean getSignedForSignAgreement() {
        return getBoolean(ID, "signedForSignAgreement", false);
    }

    public static void setUpgradeForSignAgreement(boolean upgrade) {
        setBoolean(ID, "upgradeForSignAgreement", upgrade);
    }

    public static boolean getUpgradeForSignAgreement() {
        return getBoolean(ID, "upgradeForSignAgreement", false);
    }

    public static void setSkinInfo(int gameType, String json) {
        setString(ID, formatKey("skin_info_%d", gameType), json);
    }

    public static String getSkinInfo(int gameType) {
        // An empty string, not null, means no skin is cached for that game type.
        return getString(ID, formatKey("skin_info_%d", gameType), "");
    }
}
