/*
 * Copies the third-party access token and open id out of AuthAccessToken at construction, with the
 * authorization type as target, so later changes to that token object are not seen.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 以三方授权（类型 target）换 URS 登录
 */
public class OAuthExchangeRequest implements Parameterizable {

    private final int target;
    private final String accessToken;
    private final String openid;

    public OAuthExchangeRequest(int oauthType, AuthAccessToken token, NEConfig config) {
        this.target = oauthType;
        this.accessToken = token.getAccessToken();
        this.openid = token.getOpenId();
    }
}
