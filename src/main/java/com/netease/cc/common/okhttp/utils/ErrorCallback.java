package com.netease.cc.common.okhttp.utils;

/**
 * 有返回的错误相关的Callback
 */
public interface ErrorCallback {

    /**
     * 失败回调
     */
    void onError(int originCode, String originMessage, String code, String message, Exception requestException);
}
