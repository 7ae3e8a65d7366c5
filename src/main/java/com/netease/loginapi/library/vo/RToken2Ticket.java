package com.netease.loginapi.library.vo;

/**
 * 用 token 换得的票据
 */
public class RToken2Ticket extends BaseResponse {

    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
