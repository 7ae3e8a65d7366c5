/*
 * Builds message signatures: getMD5 hashes UTF-8 text into lowercase hex, getMd5WithSecret hashes
 * content with a secret appended, and getFlexibleSecret picks that secret from the session id.
 */
package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.core.BaseConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 报文签名用的摘要
 */
public class DigestUtil {

    /**
     * utf-8 内容的 md5，小写十六进制；null 得到 null
     */
    public static String getMD5(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first; masking with 0xf drops the
                // sign extension, so byte 0xA3 gives "a3" and the 16 digest bytes give 32
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("md5 error", e);
            return null;
        }
    }

    /**
     * 签名 = md5(内容 + 密钥)
     */
    public static String getMd5WithSecret(String content, String secret) {
        return getMD5(content + secret);
    }

    /**
     * 有会话时用会话派生的密钥，没有会话（空或null）时就是 SECRET_CODE，
     * 这样无会话请求的应答也能用同一个密钥验签
     */
    public static String getFlexibleSecret(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) {
            return BaseConstants.SECRET_CODE;
        }
        // With a session, the secret is itself a 32-character md5 hex string.
        return getMD5(sessionId + BaseConstants.SECRET_CODE);
    }
}
