/*
 * Callback for one TcpHelper request: subclasses must implement onResponse, and onTimeout by
 * default only logs the tag with sid and cid masked by 0xffff so they print unsigned.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;

/**
 * TcpHelper的回包处理：onResponse收到回包，onTimeout在超时时间内没有回包
 */
public abstract class TcpResponseHandler {

    public abstract void onResponse(String tag, short sid, short cid, JsonData data);

    public void onTimeout(String tag, short sid, short cid) {
        CLog.w(TcpHelper.LOG_TAG, "onTimeout tag=%s sid=%s cid=%s", tag, sid & 0xffff, cid & 0xffff);
    }
}
