/*
 * Stores the token and name from the check and sets the account type to MOBILE.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

/**
 * 手机账号 token 有效：记下其账号名
 */
public class MobileTokenCheckCallback extends LoginResultCallback {

    public MobileTokenCheckCallback() {
        super(AccountType.MOBILE);
    }
}
