/*
 * Attaches the third-party authorisation object to the reply, then stores the token, username and
 * the EMAIL account type.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.library.vo.RExchangeOauthToken;

/**
 * 三方授权换得登录：记下 token 与账号名（按邮箱账号校验 token），并把三方 SDK 的授权对象随结果交回
 */
public class OAuthTokenCallback extends LoginResultCallback {

    private final Object oauthTokenObject;

    public OAuthTokenCallback(Object oauthTokenObject) {
        super(AccountType.EMAIL);
        this.oauthTokenObject = oauthTokenObject;
    }

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        ((RExchangeOauthToken) response).setOauthTokenObject(oauthTokenObject);
        return super.onSuccess(config, response);
    }
}
