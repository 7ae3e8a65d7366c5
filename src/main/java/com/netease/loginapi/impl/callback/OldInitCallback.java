package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;

/**
 * 旧版初始化成功：记下 SDK 的 id、key 与初始化状态
 */
public class OldInitCallback extends InitCallback {

    @Override
    protected int initKind() {
        return NEConfig.INIT_OLD;
    }
}
