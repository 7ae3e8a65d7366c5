/*
 * Callback contract with one success and one failure method, each given the HTTP status code along
 * with the result or the exception.
 */
package com.netease.cc.common.okhttp.callback;

/**
 * 返回JSONObject的http回调，在主线程回调；int为http状态码（没有响应时为0）
 */
public abstract class JsonCallback {

    public abstract void onSuccess(Object response, int code);

    public abstract void onFailure(Exception e, int code);
}
