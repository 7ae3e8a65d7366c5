package com.netease.cc.common.ui;

/**
 * Guards buttons against repeated taps.
 */
public final class ClickUtils {

    /**
     * Taps closer together than this (in ms) count as one.
     */
    public static final long FAST_CLICK_INTERVAL = 500;

    private ClickUtils() {
    }

    /**
     * True when now comes less than FAST_CLICK_INTERVAL after last.
     */
    public static boolean isFastClick(long last, long now) {
        return now - last >= 0 && now - last < FAST_CLICK_INTERVAL;
    }
}
