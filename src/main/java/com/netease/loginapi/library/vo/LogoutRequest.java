/*
 * Request that logs out the given token, which TokenRequest holds.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class LogoutRequest extends TokenRequest {

    public LogoutRequest(String token, NEConfig config) {
        super(token);
    }
}
