/*
 * The token is read from config at construction, so build this after login.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

/**
 * 以当前登录的 token 查询各站点的票据
 */
public class GetTicketsRequest extends TokenRequest {

    public GetTicketsRequest(NEConfig config) {
        super(config.getToken());
    }
}
