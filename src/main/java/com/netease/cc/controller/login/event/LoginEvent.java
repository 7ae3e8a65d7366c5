package com.netease.cc.controller.login.event;

/**
 * Posted on the default EventBus when a login to the CC server succeeds.
 */
public class LoginEvent {
    public final String uid;

    public LoginEvent(String uid) {
        this.uid = uid;
    }
}
