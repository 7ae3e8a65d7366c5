/*
 * Parameters for asking whether an email account exists; only the username is carried.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 查询邮箱账号是否已存在
 */
public class EmailExistRequest implements Parameterizable {

    private final String username;

    public EmailExistRequest(String username, NEConfig config) {
        this.username = username;
    }
}
