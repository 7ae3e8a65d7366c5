/*
 * Init parameters: only the product name, read from config at construction, is carried to exchange
 * for the SDK id and key.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 初始化：以产品名换取 SDK 的 id 与 key
 */
public class InitRequest implements Parameterizable {

    private final String product;

    public InitRequest(NEConfig config) {
        this.product = config.getProduct();
    }
}
