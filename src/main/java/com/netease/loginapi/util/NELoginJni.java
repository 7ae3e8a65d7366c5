package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名摘要
 */
public class NELoginJni {
    public static final int ERROR_NO_CONTEXT = -11;
    public static final int ERROR_PACKAGE_NOT_FOUND = -12;
    public static final int ERROR_NO_SIGNATURE = -13;
    public static final int ERROR_MULTIPLE_SIGNATURES = -14;
    public static final int ERROR_DIGEST = -15;

    private NELoginJni() {
    }

    /**
     * 返回应用签名证书的MD5（byte[]），失败时返回错误码（Integer）。
     * 有多个签名时，仅在 allowMultipleSignatures 为 true 时取第一个签名的MD5，否则返回 ERROR_MULTIPLE_SIGNATURES。
     */
    @SuppressWarnings("deprecation")
    public static Object getSignatureMd5Bytes(Context context, boolean allowMultipleSignatures) {
        if (context == null) {
            return ERROR_NO_CONTEXT;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return ERROR_PACKAGE_NOT_FOUND;
        }
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return ERROR_NO_SIGNATURE;
        }
        if (signatures.length > 1 && !allowMultipleSignatures) {
            return ERROR_MULTIPLE_SIGNATURES;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        } catch (Exception e) {
            return ERROR_DIGEST;
        }
    }
}
