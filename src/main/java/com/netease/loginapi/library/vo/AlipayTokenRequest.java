/*
 * Request parameters asking the server for the Alipay authorization string; it carries only the
 * API name it was built with.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 向服务端要支付宝授权所需的签名串（authInfo）
 */
public class AlipayTokenRequest implements Parameterizable {

    private final String apiName;

    public AlipayTokenRequest(String apiName, NEConfig config) {
        this.apiName = apiName;
    }
}
