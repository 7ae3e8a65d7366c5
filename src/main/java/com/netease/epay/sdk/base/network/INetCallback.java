/*
 * Receives the outcome of one HttpClient.startRequest call on the main thread: onResponseArrived
 * first, then success or one of the failure hooks. onBodyJson and targetResponseClass let an
 * implementation choose how the body is parsed.
 */
package com.netease.epay.sdk.base.network;

import android.support.v4.app.FragmentActivity;

/**
 * HttpClient 的请求回调
 */
public interface INetCallback<T> {
    void onResponseArrived();

    void success(FragmentActivity activity, T t);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);

    boolean onSuggestionError(FragmentActivity activity, String serviceName, NewBaseResponse response, boolean isHome);

    boolean parseFailureBySelf(NewBaseResponse baseResponse);

    void onRiskBlock(FragmentActivity activity, NewBaseResponse baseResponse);

    void onUIChanged(FragmentActivity activity, NewBaseResponse response);

    void onLaterDeal(FragmentActivity activity, NewBaseResponse response);

    T onBodyJson(String bodyStr);

    Class targetResponseClass();
}
