package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 注册手机号邮箱前，请求把验证码发到该邮箱名里的手机号；prefixCode 是手机号的国家区号
 */
public class SmsCodeForMobMailRequest implements Parameterizable {

    private final String username;
    private final int prefixCode;

    public SmsCodeForMobMailRequest(String email, int prefixCode, NEConfig config) {
        this.username = email;
        this.prefixCode = prefixCode;
    }
}
