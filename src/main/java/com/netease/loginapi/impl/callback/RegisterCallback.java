/*
 * Stores the new account's token and name and sets the account type to EMAIL.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 注册成功即登录：记下新账号的 token 与账号名
 */
public class RegisterCallback extends LoginResultCallback {

    public RegisterCallback() {
        super(AccountType.EMAIL);
    }
}
