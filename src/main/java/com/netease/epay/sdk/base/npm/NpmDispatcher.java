/*
 * Passes each call's NpmInfo to a data thread that startHandler starts.
 */
package com.netease.epay.sdk.base.npm;

/**
 * 把一次调用的 npm 数据交给数据线程
 */
public interface NpmDispatcher {
    void startHandler();

    boolean isRunning();

    void dispatch(NpmInfo npmInfo);
}
