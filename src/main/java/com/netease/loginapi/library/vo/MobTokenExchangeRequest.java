/*
 * Builds an AuthAccessToken from the login token and id, passing null as its third argument, and
 * reuses the OAuth exchange with loginType.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * 以三方登录的 id 与 token 换 URS 登录
 */
public class MobTokenExchangeRequest extends OAuthExchangeRequest {

    public MobTokenExchangeRequest(int loginType, String loginID, String loginToken, NEConfig config) {
        super(loginType, new AuthAccessToken(loginToken, loginID, null), config);
    }
}
