/*
 * Encrypts UTF-8 text with an RSA public key given as base64 X.509 data and returns base64
 * ciphertext, turning any failure into a logged null.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务端下发的公钥（base64 的 X.509）加密
 */
public class RSA {

    /**
     * @return base64 的密文，公钥不可用或加密失败时为 null
     */
    public static String encode(String publicKey, String data) {
        if (publicKey == null || data == null) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(SdkBase64.decode(publicKey)));
            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key; longer text fails and returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return SdkBase64.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e("rsa encode error", e);
            return null;
        }
    }
}
