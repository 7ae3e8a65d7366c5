package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * 请求的 tag：应答验签时取其中的 sessionId
 */
public class EpayNetRequest {
    public final String urlPath;
    public final JSONObject reqParams;

    public EpayNetRequest(String urlPath, JSONObject reqParams) {
        this.urlPath = urlPath;
        this.reqParams = reqParams;
    }
}
