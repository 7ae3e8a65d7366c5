/*
 * Request that checks a given login token, which TokenRequest holds.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class CheckTokenRequest extends TokenRequest {

    public CheckTokenRequest(String token, NEConfig config) {
        super(token);
    }
}
