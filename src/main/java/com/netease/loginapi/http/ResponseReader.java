/*
 * Called once per answer with the full body and the builder's want class.
 */
package com.netease.loginapi.http;

/**
 * 把服务端的应答正文读成请求想要的类
 */
public interface ResponseReader {

    Object read(String body, Class<?> want) throws Exception;
}
