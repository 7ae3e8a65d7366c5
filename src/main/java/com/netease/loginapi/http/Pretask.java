/*
 * A single-method hook that AsyncHttpComms.call runs for each pretask, in list order.
 */
package com.netease.loginapi.http;

/**
 * 在请求发出前、于请求线程上执行的任务；抛出异常则请求不发出，异常转给 onError
 */
public interface Pretask {

    void execute() throws Exception;
}
