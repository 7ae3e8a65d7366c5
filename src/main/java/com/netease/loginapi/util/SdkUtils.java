package com.netease.loginapi.util;

/**
 * SDK 状态检查
 */
public class SdkUtils {

    /** An id and key from init are both needed before the other requests. */
    public static boolean validateIdAndKey(String id, String key) {
        return Commons.notEmpty(id, key);
    }
}
