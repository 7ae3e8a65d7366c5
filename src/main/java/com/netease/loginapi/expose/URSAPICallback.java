package com.netease.loginapi.expose;

/**
 * 接口结果，在主线程回调
 */
public interface URSAPICallback {

    /**
     * @param code       error kind, one of the URSException constants
     * @param resultCode the server's result code, the HTTP status for a network error, -1 when none
     * @param raw        the server's answer read into its class, when there is one
     */
    void onError(URSAPI ursapi, int code, int resultCode, String message, Object raw, Object tag);

    void onSuccess(URSAPI ursapi, Object data, Object tag);
}
