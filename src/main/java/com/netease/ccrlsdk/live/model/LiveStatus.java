/*
 * Live states with stable ints for storage or transport; fromInt is the inverse of intValue.
 */
package com.netease.ccrlsdk.live.model;

/**
 * 三种开播状态
 */

public enum LiveStatus {
    // 开播前预览状态
    LIVE_PREVIEW(0),
    // 正在开播
    LIVING(1),
    // 暂停开播
    LIVING_STOP(2);

    private int mIntValue;

    LiveStatus(int value) {
        mIntValue = value;
    }

    public final int intValue() {
        return mIntValue;
    }

    /**
     * Only 0, 1 and 2 map; any other value, e.g. 3, throws IllegalArgumentException instead of
     * returning null.
     */
    public static LiveStatus fromInt(int value) {
        switch (value) {
            case 0:
                return LIVE_PREVIEW;
            case 1:
                return LIVING;
            case 2:
                return LIVING_STOP;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + value);
        }
    }
}
