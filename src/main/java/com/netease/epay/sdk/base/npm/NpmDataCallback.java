package com.netease.epay.sdk.base.npm;

/**
 * 每次调用的 npm 数据（json）
 */
public interface NpmDataCallback {
    void onData(String json);
}
