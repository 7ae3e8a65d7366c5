/*
 * Holds constant codes and the device model string shared across the SDK, and checks whether a
 * result code is a risk-block code.
 */
package com.netease.epay.sdk.base.core;

import android.os.Build;

/**
 * epay sdk 常量
 */
public class BaseConstants {
    /** sdk 版本 */
    public static final String SDK_VERSION = "7.6.1";

    /** 无会话时请求与应答签名所用的密钥，与服务端约定 */
    public static final String SECRET_CODE = "epaysdk.android.b64.secret";

    /**
     * Computed once when the class loads: the manufacturer and model joined by a single space.
     */
    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;

    /** 接口成功码 */
    public static final String SUCCESS_CODE = "000000";

    /** 风控拦截码：命中后退出当前业务 */
    public static final String[] RISK_BLOCK_CODES = {"060001", "060002"};

    /**
     * Compares the code with each entry by exact string equality; a null code matches none and
     * returns false.
     */
    public static boolean isRiskBlockCode(String code) {
        for (String risk : RISK_BLOCK_CODES) {
            if (risk.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
