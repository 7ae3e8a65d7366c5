/*
 * Wraps one real-name status code in an event object.
 */
package com.netease.cc.auth.model;

/**
 * 实名认证状态更新（RealNameInfo的状态，-1为查询失败）
 */
public class AuthStatusEvent {

    public int status;

    public AuthStatusEvent(int status) {
        this.status = status;
    }
}
