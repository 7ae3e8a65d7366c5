package com.netease.loginapi.impl.callback;

/**
 * 短信验证码已发出（411：上一条仍有效，未重发）
 */
public class SmsCodeCallback extends PassCallback {
}
