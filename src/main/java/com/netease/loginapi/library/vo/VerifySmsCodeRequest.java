package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 用短信验证码登录手机账号；checkFlag 是收到验证码的手机号
 */
public class VerifySmsCodeRequest implements Parameterizable {

    private final String mobile;
    private final String smscode;

    public VerifySmsCodeRequest(String shortmsg, String checkFlag, LoginOptions options, NEConfig config) {
        this.mobile = checkFlag;
        this.smscode = shortmsg;
    }
}
