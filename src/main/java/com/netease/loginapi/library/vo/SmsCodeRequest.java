package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 请求发一条短信验证码到手机
 */
public class SmsCodeRequest implements Parameterizable {

    private final String mobile;

    public SmsCodeRequest(String mobile, NEConfig config) {
        this.mobile = mobile;
    }
}
