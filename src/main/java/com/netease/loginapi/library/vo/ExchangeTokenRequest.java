/*
 * Request that exchanges the given token, which TokenRequest keeps.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class ExchangeTokenRequest extends TokenRequest {

    public ExchangeTokenRequest(String token, NEConfig config) {
        super(token);
    }
}
