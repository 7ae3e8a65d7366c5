/*
 * Shared success handling for replies that carry an RToken. Subclasses only choose the account
 * type they pass to the constructor, except OAuthTokenCallback, which attaches an object first.
 * The reply is returned as it was, so the caller receives the same object.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.vo.RToken;

/**
 * 应答带登录结果时，把其中的 token、账号名（有才写）与账号类型（给定时）记入 NEConfig
 */
public abstract class LoginResultCallback implements AsyncHttpComms.AsyncCommsCallback {

    private final AccountType accountType;

    /** @param accountType the type the account is kept as; null leaves the stored type */
    protected LoginResultCallback(AccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        // A reply that is not an RToken throws ClassCastException out of onSuccess.
        RToken result = (RToken) response;
        // Null fields leave the stored values in place, so a reply carrying only a username keeps
        // the existing token.
        if (result.getToken() != null) {
            config.setToken(result.getToken());
        }
        if (result.getUsername() != null) {
            config.setUserName(result.getUsername());
        }
        if (accountType != null) {
            config.setAccountType(accountType);
        }
        return response;
    }
}
