/*
 * Stores the token and name of an SMS code login, account type MOBILE.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 短信验证码登录：记下 token、账号名，账号类型为手机
 */
public class VerifySmsCodeCallback extends LoginResultCallback {

    public VerifySmsCodeCallback() {
        super(AccountType.MOBILE);
    }
}
