/*
 * Records the token and username from the reply; the stored account type is left as it was.
 */
package com.netease.loginapi.impl.callback;

/**
 * 换得的新 token 取代旧的
 */
public class ExchangeTokenCallback extends LoginResultCallback {

    public ExchangeTokenCallback() {
        super(null);
    }
}
