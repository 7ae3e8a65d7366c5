/*
 * Success handler that stores nothing and returns the reply unchanged; several subclasses only
 * give it another name.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.AsyncHttpComms;

/**
 * 应答不带要记下的东西：原样交给调用方
 */
public class PassCallback implements AsyncHttpComms.AsyncCommsCallback {

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        return response;
    }
}
