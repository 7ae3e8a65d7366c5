/*
 * Takes the current login token from config and adds the target app's key and build id, which name
 * whose token is wanted.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;

/**
 * 以当前登录的 token 换另一个应用（appKey、buildId）的 token
 */
public class CrossAppTicketRequest extends TokenRequest {

    private final String targetAppKey;
    private final String targetBuildId;

    public CrossAppTicketRequest(String targetAppKey, String targetBuildId, NEConfig config) {
        super(config.getToken());
        this.targetAppKey = targetAppKey;
        this.targetBuildId = targetBuildId;
    }
}
