/*
 * Writes three kinds of TCP problem to the TCP report log under one tag: a request timeout, a
 * reply without a serial number, and an unpack or dispatch error.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.Log;

/**
 * TCP异常上报：请求超时、回包缺少serial_number、解包分发出错。写入TCP日志（TAG_TCP_REPORT）。
 */
public final class TcpTimeoutReporter {

    private static final String TAG = "TAG_TCP_REPORT";

    /**
     * 请求超时
     */
    public static void report(Context context, int sid, int cid, String json, int msgNum) {
        // Masking with 0xffff prints sid and cid as unsigned 16-bit values; for example, -1 prints
        // as 65535.
        Log.e(TAG, "tcp_time_out sid=" + (sid & 0xffff) + ", cid=" + (cid & 0xffff) + ", serial_number=" + msgNum
                + ", data=" + json, true);
    }

    /**
     * 解包或分发出错
     */
    public static void report(Context context, String type, short sid, short cid, int composite, String ip, int port,
                              String stack) {
        // The composite value is logged as the packet size, and the server address is written as
        // ip:port before the stack trace on its own line.
        Log.e(TAG, type + " sid=" + (sid & 0xffff) + ", cid=" + (cid & 0xffff) + ", size=" + composite + ", server="
                + ip + ":" + port + "\n" + stack, true);
    }

    /**
     * 回包没有带serial_number
     */
    public static void report(short sid, short cid) {
        Log.e(TAG, "tcp_no_serial_number sid=" + (sid & 0xffff) + ", cid=" + (cid & 0xffff), true);
    }
}
