package com.netease.loginapi.impl.callback;

/**
 * 账号存在与否、一键登录票据：原样交给调用方
 */
public class UserExistCallback extends PassCallback {
}
