package com.netease.cc.common.okhttp.utils;

/**
 * 参数检查相关函数
 */
public final class Preconditions {

    /**
     * 以格式化的错误信息抛出IllegalArgumentException
     *
     * @param errorMessage 错误信息的格式
     * @param errorMessageArgs 错误信息的参数
     */
    public static void checkArgument(String errorMessage, Object... errorMessageArgs) {
        throw new IllegalArgumentException(String.format(errorMessage, errorMessageArgs));
    }
}
