package com.netease.cc.auth;

import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.okhttp.JwtHttpClient;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;

import java.util.HashMap;

public final class AuthJwtHelper$2 implements Runnable
{

    final AuthJwtHelper helper;
    final JwtCallback jwt;

    public AuthJwtHelper$2(AuthJwtHelper authJwtHelper, JwtCallback callback)
    {
        helper = authJwtHelper;
        jwt = callback;
    }

    @Override
    public final void run()
    {
        String url = UrlBuilder.withApiHost(UrlConfig.queryAnchorContractPath);
        JwtHttpClient.request(url, new HashMap(), new HashMap(), jwt, helper.jwtContext);
    }
}
