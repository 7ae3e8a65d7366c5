/*
 * The stored account type stays unchanged, because the type passed up is null.
 */
package com.netease.loginapi.impl.callback;

/**
 * token 有效：记下其账号名
 */
public class CheckTokenCallback extends LoginResultCallback {

    public CheckTokenCallback() {
        super(null);
    }
}
