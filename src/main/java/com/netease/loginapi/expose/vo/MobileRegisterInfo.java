/*
 * Parameters for registerMobileAccount, turned into request fields through Parameterizable. The
 * password is hashed in the constructor, so only its MD5 hex is held.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 注册手机账号：手机号、明文密码（以 MD5 发出）、短信验证码（aquireSmsCode(2, mobile)）
 */
public class MobileRegisterInfo implements Parameterizable {

    private final String mobile;
    private final String password;
    private final String smscode;

    public MobileRegisterInfo(String mobile, String password, String smsCode) {
        this.mobile = mobile;
        this.password = Commons.md5Hex(password);
        this.smscode = smsCode;
    }
}
