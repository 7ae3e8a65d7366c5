package com.netease.loginapi.library.vo;

/**
 * 带登录结果的应答：token 与账号名
 */
public class RToken extends BaseResponse {

    private String token;
    private String username;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
