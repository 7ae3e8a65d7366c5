package com.netease.loginapi.expose.vo;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 安全中心页面的地址与（已登录时）用来换票的 token
 */
public class MobileSecureCenterUrlConfig {

    private final String pageUrl;
    private String token;

    public MobileSecureCenterUrlConfig(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public MobileSecureCenterUrlConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken() {
        return token;
    }

    /** The page for a user not logged in, opened for the SDK id. */
    public String formatUnloginUrl(String id) {
        return Uri.parse(pageUrl).buildUpon().appendQueryParameter("id", id).build().toString();
    }

    /** The page for the logged-in user, opened with a ticket of the token. */
    public String formatLoginUrl(String ticket) {
        return Uri.parse(pageUrl).buildUpon().appendQueryParameter("ticket", ticket).build().toString();
    }
}
