package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class UpdateTokenRequest extends TokenRequest {

    public UpdateTokenRequest(String token, NEConfig config) {
        super(token);
    }
}
