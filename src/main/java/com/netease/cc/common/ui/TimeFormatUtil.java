package com.netease.cc.common.ui;

import java.util.Locale;

public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0.
     */
    public static String formatSeconds(int seconds) {
        int total = Math.max(seconds, 0);
        int hours = total / 3600;
        int minutes = total % 3600 / 60;
        int secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
