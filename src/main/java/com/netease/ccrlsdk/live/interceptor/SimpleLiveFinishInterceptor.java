package com.netease.ccrlsdk.live.interceptor;

// 精简开播完成
public final class SimpleLiveFinishInterceptor extends LiveFinishInterceptor {
}
