package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 注册邮箱账号或手机号邮箱；密码以 MD5 发出
 */
public class RegisterRequest implements Parameterizable {

    private final String username;
    private final String password;
    private final String mobile;
    private final String smscode;

    public RegisterRequest(EmailUserRegInfo info, NEConfig config) {
        this(info.username, info.password, info.mobile, info.smsCode);
    }

    public RegisterRequest(MobileUserRegInfo info, NEConfig config) {
        this(info.username, info.password, null, info.smsCode);
    }

    private RegisterRequest(String username, String password, String mobile, String smscode) {
        this.username = username;
        this.password = Commons.md5Hex(password);
        this.mobile = mobile;
        this.smscode = smscode;
    }
}
