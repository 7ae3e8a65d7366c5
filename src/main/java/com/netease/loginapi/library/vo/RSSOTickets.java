package com.netease.loginapi.library.vo;

import java.util.Map;

/**
 * 登录态在各个站点的票据：域名 → 票据
 */
public class RSSOTickets extends BaseResponse {

    private Map<String, String> tickets;

    public Map<String, String> getTickets() {
        return tickets;
    }
}
