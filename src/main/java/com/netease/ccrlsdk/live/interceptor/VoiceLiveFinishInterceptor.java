package com.netease.ccrlsdk.live.interceptor;

// 语音开播完成
public final class VoiceLiveFinishInterceptor extends LiveFinishInterceptor {
}
