/*
 * Caches real-name authentication state in the store named by ID: two int statuses, a
 * face-detection flag and several info strings, each under a fixed key with a static setter and
 * getter.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

public class RealNameConfig extends KVBaseConfig {
    public static final String ID = "com.netease.cc.mobile.realname.configuration";

    public static void setAuthStatus(int status) {
        setInt(ID, "authStatus", status);
    }

    public static int getAuthStatus() {
        // Returns 0 when no auth status has been stored.
        return getInt(ID, "authStatus", 0);
    }

    public static void setAdultStatus(int status) {
        setInt(ID, "adultStatus", status);
    }

    public static int getAdultStatus() {
        // Defaults to -1 rather than 0, so an unset adult status can be told apart from a stored
        // 0.
        return getInt(ID, "adultStatus", -1);
    }

    public static void setFaceDetectTooMuch(boolean status) {
        setBoolean(ID, "faceDetectTooMuch", status);
    }

    public static boolean getFaceDetectTooMuch() {
        // Reads false until true has been saved.
        return getBoolean(ID, "faceDetectTooMuch", false);
    }


    public static void setAuthInfo(String info) {
        setString(ID, "authInfo", info);
    }

    public static String getAuthInfo() {
        // Missing strings here and in the getters below read as an empty string.
        return getString(ID, "authInfo", "");
    }

    public static void setAuthLastInputAuthInfo(String info) {
        setString(ID, "lastInputAuthInfo", info);
    }

    public static String getAuthLastInputAuthInfo() {
        return getString(ID, "lastInputAuthInfo", "");
    }

    public static void setAuthWalletData(String info) {
        setString(ID, "authWalletData", info);
    }

    public static String getAuthWalletData() {
        return getString(ID, "authWalletData", "");
    }

    /**
     * Only the wallet data has its own remove; the other entries go away only through clear.
     */
    public static void removeAuthWalletData() {
        remove(ID, "authWalletData");
    }

    public static void clear() {
        clear(ID);
    }

}
