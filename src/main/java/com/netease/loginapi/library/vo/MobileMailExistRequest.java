/*
 * Same username parameter as EmailExistRequest; only the class differs, for the mobile-mail check.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

/**
 * 查询手机号邮箱是否已存在
 */
public class MobileMailExistRequest extends EmailExistRequest {

    public MobileMailExistRequest(String username, NEConfig config) {
        super(username, config);
    }
}
