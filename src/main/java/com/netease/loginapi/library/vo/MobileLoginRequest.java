/*
 * Mobile login with the same parameters and password hashing rule as LoginRequest; only the class
 * differs, and the username is a phone number.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * 手机账号密码登录，username 是手机号
 */
public class MobileLoginRequest extends LoginRequest {

    public MobileLoginRequest(String username, String password, LoginOptions options, NEConfig config) {
        super(username, password, options, config);
    }
}
