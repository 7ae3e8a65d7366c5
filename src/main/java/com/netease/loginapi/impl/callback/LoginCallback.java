/*
 * Marks the account as an email account in addition to storing the token and name.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 邮箱账号登录：记下 token、账号名
 */
public class LoginCallback extends LoginResultCallback {

    public LoginCallback() {
        super(AccountType.EMAIL);
    }
}
