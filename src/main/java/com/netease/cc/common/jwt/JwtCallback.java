/*
 * Result contract used by JwtHttpClient and JwtHelper: onSuccess gets the parsed JSON reply,
 * onFailure the exception.
 */
package com.netease.cc.common.jwt;

import org.json.JSONObject;

/**
 * 带jwt的http请求的回调，在主线程回调
 */
public abstract class JwtCallback {

    public JwtContext jwtContext;

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Exception exception);
}
