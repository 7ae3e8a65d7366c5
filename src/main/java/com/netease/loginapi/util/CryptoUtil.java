/*
 * Hex-encodes and decodes byte arrays and uses that form to carry RSA keys: public keys as hex of
 * X.509 encodings and private keys as hex of PKCS#8 encodings, the same forms generateKeyPairHex
 * returns. Encryption with a public key and SHA256withRSA signing with a private key both return
 * Base64 text, which decryptByPrivateKey and verifySignature decode again. The key methods keep no
 * state, and each call parses its hex key anew. Two further helpers write raw bytes or a string to
 * a file.
 */
package com.netease.loginapi.util;

import com.netease.urs.android.http.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Util
 */
public class CryptoUtil {

    /**
     * Lowercase digits, so bytesToHex output is lowercase; hexToBytes accepts either case because
     * Integer.parseInt with radix 16 does.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String TAG = "NetEaseSignUtil";

    public CryptoUtil() {
    }

    /**
     * 将二进制对象（0x00形式）转换成16进制字符串（ASCII后再解码）
     *
     * @param bytes
     * @return
     */
    private static final String bytesToHex(byte[] bytes) {
        final StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The byte is sign-extended to int before the shift, so the mask is what keeps only
            // the high nibble: byte -1 becomes 0xffffffff, >>> 4 gives 0x0fffffff, and & 0x0F
            // gives 15, so 'f'.
            sb.append(HEX_DIGITS[(bytes[i] >>> 4) & 0x0F]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }


    /**
     * 将16进制字符串转换为二进制对象（0x00形式）
     *
     * @param hexString
     * @return
     */
    public static final byte[] hexToBytes(String hexString) {
        // Two characters make one byte and an odd trailing character is dropped, e.g. "0aff" gives
        // {10, -1} and "0af" gives {10}. A non-hex pair throws NumberFormatException.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int endIndex = i * 2 + 2;
            String strChar = hexString.substring(i * 2, endIndex);
            result[i] = (byte) Integer.parseInt(strChar, 16);
        }
        return result;
    }

    /**
     * 用公钥加密
     *
     * @param data 源数据
     * @return
     * @throws Exception
     */
    public static String encryptByPublicKey(byte[] data, String key)
            throws Exception {
        // 构建密钥
        byte[] keyBytes = hexToBytes(key.trim());
        // The hex must decode to an X.509 public key encoding, like the first element of
        // generateKeyPairHex; anything else makes generatePublic throw to the caller.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

        // 数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // With PKCS#1 v1.5 padding one call encrypts at most the key size in bytes minus 11, so
        // 245 bytes for a 2048-bit key; longer data makes doFinal throw.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] dataReturn = cipher.doFinal(data);
        // Base64.DEFAULT inserts line breaks and a trailing newline, so the result is multi-line
        // text; decryptByPrivateKey decodes it with the same flag.
        return android.util.Base64.encodeToString(dataReturn, android.util.Base64.DEFAULT);
    }

    /**
     * 私钥解密
     *
     * @param sData
     * @param key
     * @return
     * @throws Exception
     */
    public static String decryptByPrivateKey(String sData, String key)
            throws Exception {
        // sData must be Base64 of a ciphertext made with the matching public key, as
        // encryptByPublicKey returns.
        byte[] data = android.util.Base64.decode(sData, android.util.Base64.DEFAULT);
        // 解密
        byte[] keyBytes = hexToBytes(key.trim());
        // The hex must decode to a PKCS#8 private key encoding, like the second element of
        // generateKeyPairHex.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 取预生成的私匙
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // The plaintext bytes are read in the platform default charset; a wrong key or broken
        // padding makes doFinal throw instead of returning.
        return new String(cipher.doFinal(data));
    }

    /**
     * Returns {public X.509 hex, private PKCS#8 hex} for a 2048-bit RSA pair, matching the hex
     * inputs of the methods here, or null on any failure.
     */
    public static String[] generateKeyPairHex() {
        // Every exception, including a missing RSA provider, is swallowed and the method returns
        // null.
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");

            SecureRandom rand = new SecureRandom();
            // 初始化密钥对生成器
            keyPairGen.initialize(2048, rand);
            // 生成一个密钥对，保存在keyPair中
            KeyPair keyPair = keyPairGen.genKeyPair();
            PublicKey publicKey = keyPair.getPublic(); // 得到公钥
            PrivateKey privateKey = keyPair.getPrivate(); // 得到私钥
            // getEncoded yields X.509 for the public key and PKCS#8 for the private key, the forms
            // that encryptByPublicKey and verifySignature, and decryptByPrivateKey and
            // signWithPrivateKey, parse.
            String publicKeyString = bytesToHex(publicKey.getEncoded());
            String privateKeyString = bytesToHex(privateKey.getEncoded());

            return new String[]{publicKeyString, privateKeyString};
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Signs sRet with SHA256withRSA under a hex PKCS#8 private key and returns the signature as
     * Base64 with the DEFAULT flag, or null after logging code -28 when any step throws.
     */
    public static String signWithPrivateKey(String sKey, String sRet) {
        try {
            // These checks only log; execution goes on, so a null key or source then throws at
            // trim or getBytes, is caught below and gives null.
            if (StringUtil.isEmpty(sKey)) {
                SdkLogger.e(CryptoUtil.class, -60, "int fail: prikey");
            }
            if (StringUtil.isEmpty(sRet)) {
                SdkLogger.e(CryptoUtil.class, -61, "int fail: src");
            }
            Signature st = Signature.getInstance("SHA256withRSA");
            byte[] pribyte = hexToBytes(sKey.trim());

            if (pribyte.length <= 0) {
                SdkLogger.e(CryptoUtil.class, -62, "int fail: pribyte");
            }

            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(pribyte);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            RSAPrivateKey myprikey = (RSAPrivateKey) keyf.generatePrivate(priPKCS8);
            //用自己的私钥对数据进行签名
            st.initSign(myprikey);
            // getBytes uses the platform default charset and verifySignature hashes the text the
            // same way, so both sides must share that charset for non-ASCII text.
            st.update(sRet.getBytes());
            byte[] signature = st.sign();
            String sSign = android.util.Base64.encodeToString(signature, android.util.Base64.DEFAULT);

            // These checks log with distinct codes but never change the returned value.
            if (signature.length <= 0) {
                SdkLogger.e(CryptoUtil.class, -63, "int fail: signature");
            } else if (StringUtil.isEmpty(sSign)) {
                SdkLogger.e(CryptoUtil.class, -64, "int fail: signText");
            }
            return sSign;
        } catch (Exception e) {
            SdkLogger.e(CryptoUtil.class, -28, e);
        }
        return null;
    }

    /**
     * 验证请求结果
     *
     * @param publicKeyString
     * @param signature
     * @param sRet
     * @return
     */

    public static boolean verifySignature(String publicKeyString, String signature, String sRet) {
        // Returns true only when the Base64 signature matches sRet under the hex X.509 public key;
        // any failure, such as bad hex, a malformed key or bad Base64, is logged with code -27 and
        // yields false rather than an exception.
        try {
            Signature st = Signature.getInstance("SHA256withRSA");
            byte[] pubbyte = hexToBytes(publicKeyString.trim());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubbyte);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyf.generatePublic(keySpec);
            st.initVerify(publicKey);
            st.update(sRet.getBytes());

            /****验证签名******/
            return st.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            SdkLogger.e(CryptoUtil.class, -27, e);
        }
        return false;
    }


    /**
     * Copies bytes to fileName in 512-byte chunks, creating missing parent directories first and
     * replacing any existing file.
     */
    public static void writeBytesToFile(byte[] bytes, String fileName) throws Exception {
        InputStream in = new ByteArrayInputStream(bytes);
        File file = new File(fileName);
        // fileName needs a parent component: for a bare name getParentFile returns null and this
        // line throws NullPointerException.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);

        int len = -1;
        byte buffer[] = new byte[512];

        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }
        } finally {
            // Both streams are closed even when a write fails, and that exception still reaches
            // the caller.
            out.close();
            in.close();
        }

    }

    /**
     * FileWriter truncates an existing file and encodes with the platform default charset; unlike
     * writeBytesToFile it does not create parent directories.
     */
    public static void writeStringToFile(String str, String fileName) throws Exception {
        FileWriter writer = new FileWriter(fileName);

        try {
            writer.write(str);
            writer.flush();
        } finally {
            writer.close();
        }
    }

}
