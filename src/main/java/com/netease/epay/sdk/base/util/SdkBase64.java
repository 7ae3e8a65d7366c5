/*
 * Base64 for messages: encoding yields one line with padding, and decoding with DEFAULT also
 * accepts line breaks.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

/**
 * 报文传输用的base64，编码结果不换行
 */
public class SdkBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
