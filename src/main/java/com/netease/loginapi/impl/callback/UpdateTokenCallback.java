/*
 * Stores the updated token; the account type is unchanged.
 */
package com.netease.loginapi.impl.callback;

/**
 * 更新得到的 token 取代旧的
 */
public class UpdateTokenCallback extends LoginResultCallback {

    public UpdateTokenCallback() {
        super(null);
    }
}
