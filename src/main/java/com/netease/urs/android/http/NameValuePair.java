package com.netease.urs.android.http;

/**
 * 一个请求参数
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
