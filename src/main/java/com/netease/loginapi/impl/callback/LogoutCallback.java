/*
 * Clears the stored login state through NEConfig.clearLogin and passes the reply on unchanged.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.AsyncHttpComms;

/**
 * 退出成功：忘掉登录的 token、账号名与类型
 */
public class LogoutCallback implements AsyncHttpComms.AsyncCommsCallback {

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        config.clearLogin();
        return response;
    }
}
