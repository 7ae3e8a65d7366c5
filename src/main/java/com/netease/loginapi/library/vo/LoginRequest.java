/*
 * Username and password login parameters, with the password sent as MD5 hex.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 账号密码登录；密码以 MD5 发出（options 标明已是 MD5 时原样发出）
 */
public class LoginRequest implements Parameterizable {

    private final String username;
    private final String password;

    public LoginRequest(String username, String password, LoginOptions options, NEConfig config) {
        this.username = username;
        // With alreadyMD5Password true (the default), the password is kept as given. When false,
        // for example after options.disablePasswordEncrypt(), the plain text is hashed here.
        this.password = options.alreadyMD5Password ? password : Commons.md5Hex(password);
    }
}
