/*
 * Adds the mobile number to RToken's login result; it is null when the answer has no mobile field.
 */
package com.netease.loginapi.library.vo;

/**
 * 手机账号的登录结果
 */
public class RMobileAccountWrap extends RToken {

    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
