package com.netease.cc.controller.login.event;

/**
 * Posted on the default EventBus when the user is logged out; "loginCode" tells why
 * (LoginController.CODE_LOGOUT for a logout the program asked for).
 */
public class LogoutEvent extends LoginResultEvent {

    public LogoutEvent(int loginCode) {
        super(loginCode, "");
    }
}
