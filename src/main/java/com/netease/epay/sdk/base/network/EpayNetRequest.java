/*
 * Wraps a request's parameters so that reply checking can read the sessionId from them.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * 请求的 tag：应答验签时取其中的 sessionId
 */
public class EpayNetRequest {
    public final JSONObject reqParams;

    public EpayNetRequest(JSONObject reqParams) {
        this.reqParams = reqParams;
    }
}
