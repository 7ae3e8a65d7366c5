package com.netease.loginapi.library.vo;

/**
 * 初始化结果：SDK 的 id 与 key
 */
public class RSdkInit extends BaseResponse {

    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
