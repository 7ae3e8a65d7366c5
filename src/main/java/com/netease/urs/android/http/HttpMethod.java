package com.netease.urs.android.http;

/**
 * HTTP 请求方法
 */
public enum HttpMethod {
    GET, POST
}
