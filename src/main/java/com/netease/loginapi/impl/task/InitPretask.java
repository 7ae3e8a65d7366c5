/*
 * Runs before a request to make sure the SDK has an id and key. When the builder's config lacks
 * valid ones, it posts the init request synchronously on the current request thread, and an
 * InitCallback handles the answer. Only then does the main request go on.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.Pretask;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.InitCallback;
import com.netease.loginapi.library.vo.InitRequest;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.loginapi.util.SdkUtils;

/**
 * 每个 URSAPIBuilder 自带的 pretask：还没有 id 与 key 时，先做初始化再发请求（初始化请求本身清掉 pretask）
 */
public class InitPretask implements Pretask {

    private final URSAPIBuilder builder;

    public InitPretask(URSAPIBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void execute() throws Exception {
        NEConfig config = builder.getConfig();
        // When SdkUtils accepts the id and key, nothing is sent and the main request proceeds at
        // once.
        if (!SdkUtils.validateIdAndKey(config.getId(), config.getKey())) {
            // clearPretasks must follow setURSAPIBuilder, which copies in the builder's pretasks,
            // so the init request does not carry this pretask itself; a failure is thrown out of
            // postNow.
            URSHttp.async(URSAPI.SDK_INIT, new InitCallback())
                    .setURSAPIBuilder(builder)
                    .clearPretasks()
                    .want(RSdkInit.class)
                    .postNow("/yd/nonlogin/client/initSdk.do", new InitRequest(config));
        }
    }
}
