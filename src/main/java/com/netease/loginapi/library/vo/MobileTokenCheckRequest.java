/*
 * Request that checks a mobile login token, which TokenRequest holds.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class MobileTokenCheckRequest extends TokenRequest {

    public MobileTokenCheckRequest(String token, NEConfig config) {
        super(token);
    }
}
