/*
 * Holds one token and its absolute expiry in milliseconds. Both fields are volatile because OkHttp
 * callback threads write them while other threads may check isValid.
 */
package com.netease.cc.common.jwt;

/**
 * 一个JwtHelper取到的token。请求时带上，token失效（401）时由JwtHttpClient作废并通过helper重新获取
 */
public final class JwtContext {

    final JwtHelper helper;
    volatile String token;
    volatile long expireTime;

    JwtContext(JwtHelper helper) {
        this.helper = helper;
    }

    public String getToken() {
        return token;
    }

    public JwtHelper getHelper() {
        return helper;
    }

    public boolean isValid() {
        // Valid only before expireTime; after invalidate expireTime is 0, so any check fails.
        return token != null && System.currentTimeMillis() < expireTime;
    }

    public void invalidate() {
        token = null;
        expireTime = 0;
    }

    void update(String token, long expireInSeconds) {
        this.token = token;
        // Turns a relative lifetime into wall-clock time: 3600 seconds gives now plus 3,600,000
        // ms, and the L keeps the product in long.
        this.expireTime = System.currentTimeMillis() + expireInSeconds * 1000L;
    }
}
