package com.netease.cc.controller.login.event;

/**
 * Posted on the default EventBus when a login fails; "loginCode" holds the server's code (or
 * LoginController.CODE_TIMEOUT).
 */
public class LoginFailEvent extends LoginResultEvent {

    public LoginFailEvent(int loginCode, String reason) {
        super(loginCode, reason);
    }
}
