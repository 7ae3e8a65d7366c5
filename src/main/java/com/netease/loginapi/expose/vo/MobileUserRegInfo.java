/*
 * Immutable public-field parameters for registerMobileMailUser; the password is stored as given,
 * not hashed here.
 */
package com.netease.loginapi.expose.vo;

/**
 * 注册手机号邮箱（如 13800000000@163.com）：邮箱、明文密码、发到该手机的短信验证码
 * （acquireSmsCode4MobileMailRegister）
 */
public class MobileUserRegInfo {

    public final String username;
    public final String password;
    public final String smsCode;

    public MobileUserRegInfo(String username, String password, String smsCode) {
        this.username = username;
        this.password = password;
        this.smsCode = smsCode;
    }
}
