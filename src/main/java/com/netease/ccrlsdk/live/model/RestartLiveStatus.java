/*
 * Step states of the restart flow (CDN link, engine restart, start-live request), each paired with
 * a fixed int from 0 to 5 that intValue returns and fromInt maps back.
 */
package com.netease.ccrlsdk.live.model;

/**
 * 流程状态量
 */

public enum RestartLiveStatus {
    // 初始状态
    INIT(0),
    // cdn连接断开
    CDN_DISCONNECTED(1),
    // cdn连接成功
    CDN_CONNECTED(2),
    // 引擎正在重启
    ENGINE_RESTARTING(3),
    // 引擎重启成功
    ENGINE_RESTARTED(4),
    // 开始请求开播接口
    START_LIVE_REQUESTING(5);

    private int mIntValue;

    RestartLiveStatus(int value) {
        mIntValue = value;
    }

    public final int intValue() {
        return mIntValue;
    }

    /**
     * Inverse of intValue for 0 to 5 only; e.g. fromInt(4) is ENGINE_RESTARTED, while fromInt(6)
     * throws IllegalArgumentException.
     */
    public static RestartLiveStatus fromInt(int value) {
        switch (value) {
            case 0:
                return INIT;
            case 1:
                return CDN_DISCONNECTED;
            case 2:
                return CDN_CONNECTED;
            case 3:
                return ENGINE_RESTARTING;
            case 4:
                return ENGINE_RESTARTED;
            case 5:
                return START_LIVE_REQUESTING;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + value);
        }
    }
}
