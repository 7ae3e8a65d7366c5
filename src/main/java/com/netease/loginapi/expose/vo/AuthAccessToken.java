/*
 * Immutable holder of a third-party login grant for exchangeOAuthToken: the access token, the
 * third party's user id and its SDK's raw token object, all set once in the constructor.
 */
package com.netease.loginapi.expose.vo;

/**
 * 三方登录拿到的授权：access token、三方的用户 id，以及三方 SDK 的原始授权对象（随结果交回调用方）
 */
public class AuthAccessToken {

    private final String accessToken;
    private final String openId;
    private final Object oauthTokenObject;

    public AuthAccessToken(String accessToken, String openId, Object oauthTokenObject) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.oauthTokenObject = oauthTokenObject;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }
}
