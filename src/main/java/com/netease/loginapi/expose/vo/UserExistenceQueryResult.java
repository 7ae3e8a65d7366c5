/*
 * An answer read from the server that adds an exist flag to BaseResponse's result; the flag is
 * false unless it is set.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.vo.BaseResponse;

/**
 * 账号是否已存在
 */
public class UserExistenceQueryResult extends BaseResponse {

    private boolean exist;

    public boolean isExist() {
        return exist;
    }
}
