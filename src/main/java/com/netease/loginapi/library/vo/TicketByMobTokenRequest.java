package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

public class TicketByMobTokenRequest extends TokenRequest {

    public TicketByMobTokenRequest(String token, NEConfig config) {
        super(token);
    }
}
