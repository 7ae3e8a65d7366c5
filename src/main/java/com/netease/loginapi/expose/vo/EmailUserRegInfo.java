/*
 * Immutable public-field parameters for registerEmailUser; the password is kept as given, unlike
 * MobileRegisterInfo, which hashes it.
 */
package com.netease.loginapi.expose.vo;

/**
 * 注册邮箱账号：邮箱、明文密码、绑定的手机与发到该手机的短信验证码（aquireSmsCode(8, mobile)）
 */
public class EmailUserRegInfo {

    public final String username;
    public final String password;
    public final String mobile;
    public final String smsCode;

    public EmailUserRegInfo(String username, String password, String mobile, String smsCode) {
        this.username = username;
        this.password = password;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }
}
