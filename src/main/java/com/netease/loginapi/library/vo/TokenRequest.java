package com.netease.loginapi.library.vo;

import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 以一个登录 token 为参数的请求
 */
public class TokenRequest implements Parameterizable {

    private final String token;

    public TokenRequest(String token) {
        this.token = token;
    }
}
