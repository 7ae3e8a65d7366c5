/*
 * Gson model of the real-name record, with status constants 0 to 3. updateStatus clamps any other
 * server value before it is stored, and isAuthNotInitialOrAuthFailed reads the field.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证信息（TCP -24316/2213的data）
 */
public class RealNameInfo {

    /** 未认证 */
    public static final int AUTH_NOT_INITIAL = 0;
    /** 认证中 */
    public static final int AUTH_VERIFYING = 1;
    /** 认证成功 */
    public static final int AUTH_SUCCESS = 2;
    /** 认证失败 */
    public static final int AUTH_FAILED = 3;

    @SerializedName("uid")
    public int uid;

    @SerializedName("auth_status")
    public int authStatus = AUTH_NOT_INITIAL;

    /** 1为已成年 */
    @SerializedName("is_adult")
    public int isAdult;

    /**
     * 要保存的认证状态，服务器给出其他值时按未认证
     */
    public int updateStatus() {
        // Clamps in place, so the field itself changes: a server value of 7 or -1 becomes 0, and
        // later reads see 0.
        if (authStatus < AUTH_NOT_INITIAL || authStatus > AUTH_FAILED) {
            authStatus = AUTH_NOT_INITIAL;
        }
        return authStatus;
    }

    /**
     * 未认证或认证失败时，需要钱包实名信息来重新认证
     */
    public boolean isAuthNotInitialOrAuthFailed() {
        // Reads authStatus as it is; an unclamped value such as 5 gives false here.
        return authStatus == AUTH_NOT_INITIAL || authStatus == AUTH_FAILED;
    }
}
