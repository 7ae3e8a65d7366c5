package com.netease.loginapi.expose;

/**
 * URS SDK 的异常；常量是 {@link URSAPICallback#onError} 的错误类别
 */
public class URSException extends RuntimeException {

    /** The server answered with a result code the request does not accept. */
    public static final int BUSINESS_EXCEPTION = 0x40000000;
    /** A local failure (bad argument, missing setup, unreadable answer). */
    public static final int RUNTIME_EXCEPTION = 0x20000000;
    /** The server could not be reached or answered with an HTTP error. */
    public static final int IO_EXCEPTION = 0x10000000;

    private final int code;

    public URSException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(code, message);
    }

    public int getCode() {
        return code;
    }
}
