/*
 * Stores the token and name of the one-pass login, with account type MOBILE.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 一键登录：记下 token、账号名，账号类型为手机
 */
public class OnePassTicketLoginCallback extends LoginResultCallback {

    public OnePassTicketLoginCallback() {
        super(AccountType.MOBILE);
    }
}
