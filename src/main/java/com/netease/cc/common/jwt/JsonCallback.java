/*
 * Routes JwtCallback.onFailure to onError, so subclasses implement onSuccess and onError, and
 * failures from JwtHttpClient or JwtHelper reach onError.
 */
package com.netease.cc.common.jwt;

import org.json.JSONObject;

/**
 * 以onError接收失败的JwtCallback
 */
public abstract class JsonCallback extends JwtCallback {

    @Override
    public abstract void onSuccess(JSONObject response);

    public abstract void onError(Exception exception);

    @Override
    public void onFailure(Exception exception) {
        onError(exception);
    }
}
