/*
 * Immutable result that holds the security center page URL.
 */
package com.netease.loginapi.expose.vo;

/**
 * 手机账号安全中心的页面地址
 */
public class MobileSecureCenter {

    private final String url;

    public MobileSecureCenter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
