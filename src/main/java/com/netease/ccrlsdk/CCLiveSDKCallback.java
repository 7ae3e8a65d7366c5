package com.netease.ccrlsdk;

/**
 * Implemented by the game (a Unity AndroidJavaProxy or plain Java) to receive SDK events: one
 * JSON string each, with "func" naming the event and "event":"1".
 */
public interface CCLiveSDKCallback {
    void onEventCallBack(String json);
}
