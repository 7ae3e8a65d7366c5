/*
 * Hex-encodes, in uppercase, the bytes that NELoginJni.getSignatureMd5Bytes returns for the
 * application context, and turns a native error code or a null result into a URSException.
 */
package com.netease.loginapi.util;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;

/**
 * Signature工具类
 */
public class SignatureUtil {
    public static String getSignatureMd5Hex(Context appCtx) {
        Object obj = NELoginJni.getSignatureMd5Bytes(appCtx.getApplicationContext(), NEConfig.isAllowMultipleSignatures());
        if (obj != null && obj.getClass().isArray()) {
            return toHexString((byte[]) obj);
        }
        // An Integer result is a native error code and becomes the exception code; anything else
        // falls through to code -16.
        if (obj instanceof Integer) {
            int result = (Integer) obj;
            throw URSException.ofRuntime(result, "Get signature failed:" + result);
        }
        throw URSException.ofRuntime(-16, "Signature result is null");
    }

    private static byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    private static String toHexString(byte[] bytes) {
        int len = bytes.length;
        int idx = len;
        byte[] dest = new byte[len * 2];
        int v;
        // high nibbles fill the first half, low nibbles the second half
        for (int i = 0; i < len; i++) {
            v = bytes[i];
            // e.g. {0x1A, 0x2B}: i=0 writes '1' at 0 and 'A' at 2, i=1 writes '2' at 1 and 'B' at
            // 3, giving "12AB", not "1A2B".
            dest[i] = HEX_CHARS[(v >> 4) & 0xf];
            dest[idx++] = HEX_CHARS[v & 0xf];
        }
        return new String(dest);
    }

}
