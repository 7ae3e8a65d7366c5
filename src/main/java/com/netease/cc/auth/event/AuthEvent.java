/*
 * Carries one auth result on the event bus: type says which result it is, and data holds the
 * matching payload, or null when only the type is given.
 */
package com.netease.cc.auth.event;

/**
 * 实名认证、绑定手机相关请求的结果事件（EventBus）
 */
public class AuthEvent {

    public static final int CHECK_REAL_NAME_INFO = 1;
    public static final int PHONE_BIND_INFO = 2;
    public static final int ZHIMA_CERTIFY_SUCCESS = 3;
    public static final int ZHIMA_CERTIFY_FAILED = 4;
    public static final int ZHIMA_CERTIFY_RESULT = 5;
    public static final int SYNC_WALLET_SUCCESS = 6;
    public static final int SYNC_WALLET_FAILED = 7;
    /** 获取验证码的回包，data为VerifyCodeInfo */
    public static final int VERIFY_CODE_RESULT = 8;
    /** 绑定手机的回包，data为BindPhoneInfo */
    public static final int BIND_PHONE_RESULT = 9;

    /**
     * These are aliases equal to 8 and 9, so a receiver may switch on either name but cannot list
     * both names in one switch.
     */
    public static final int TYPE_VERIFY_CODE = VERIFY_CODE_RESULT;
    public static final int TYPE_BIND_PHONE = BIND_PHONE_RESULT;
    /**
     * Continues the numbering after the result codes.
     */
    public static final int TYPE_PHONE_BOUND = 10;

    public int type;
    /**
     * Untyped; cast it according to type.
     */
    public Object data;

    public AuthEvent(int type) {
        this(type, null);
    }

    public AuthEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
