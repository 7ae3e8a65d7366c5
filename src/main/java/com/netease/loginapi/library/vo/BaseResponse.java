/*
 * Result code and description shared by every URS answer class that extends it.
 */
package com.netease.loginapi.library.vo;

/**
 * URS 应答的公共部分：结果码与说明
 */
public class BaseResponse {

    private int retCode;
    private String retDesc;

    public int getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }
}
