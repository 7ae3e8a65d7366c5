/*
 * Carries the sid, cid and params of a TCP request that got no reply in time; the message masks
 * sid and cid with 0xFFFF to print them unsigned, so a short of -1 prints as 65535.
 */
package com.netease.cc.common.rx2.exception;

import java.util.Map;

/**
 * TcpRequestHelper的请求超时
 */
public class TCPTimeoutException extends Exception {

    public final short sid;
    public final short cid;
    public final Map params;

    public TCPTimeoutException(Map params, short sid, short cid) {
        super("tcp request timeout sid=" + (sid & 0xFFFF) + ", cid=" + (cid & 0xFFFF) + ", params=" + params);
        this.params = params;
        this.sid = sid;
        this.cid = cid;
    }
}
