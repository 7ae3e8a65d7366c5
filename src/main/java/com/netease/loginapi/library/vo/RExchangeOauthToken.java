package com.netease.loginapi.library.vo;

/**
 * 三方授权换得的 URS 登录结果；支付宝的签名串请求只带回 authInfo
 */
public class RExchangeOauthToken extends RToken {

    private String authInfo;
    /** The third-party SDK's own token object the exchange started from, handed back to the caller. */
    private transient Object oauthTokenObject;

    public String getAuthInfo() {
        return authInfo;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }

    public void setOauthTokenObject(Object oauthTokenObject) {
        this.oauthTokenObject = oauthTokenObject;
    }
}
