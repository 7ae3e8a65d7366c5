/*
 * Casts the reply to RSdkInit and stores its id and key in NEConfig, together with the kind of
 * initialisation; the reply is returned unchanged.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.vo.RSdkInit;

/**
 * 初始化成功：记下 SDK 的 id、key 与初始化状态
 */
public class InitCallback implements AsyncHttpComms.AsyncCommsCallback {

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        RSdkInit init = (RSdkInit) response;
        config.setInitResult(initKind(), init.getId(), init.getKey());
        return response;
    }

    /**
     * Subclasses override this method; OldInitCallback records INIT_OLD instead.
     */
    protected int initKind() {
        return NEConfig.INIT_SDK;
    }
}
