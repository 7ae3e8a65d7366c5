/*
 * Stores the token and name and marks the account type as MOBILE.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 手机账号登录或注册：记下 token、账号名，账号类型为手机
 */
public class MobileLoginCallback extends LoginResultCallback {

    public MobileLoginCallback() {
        super(AccountType.MOBILE);
    }
}
