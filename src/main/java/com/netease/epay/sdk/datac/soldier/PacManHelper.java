/*
 * Takes in Watch events, logs each at debug level and keeps the newest 100 in a static list; a
 * null event is ignored.
 */
package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.DataPointCaches;

import java.util.ArrayList;
import java.util.List;

/**
 * 收下监控事件：记日志并留在内存里
 */
public class PacManHelper {
    private static final List<Watch> eaten = new ArrayList<>();

    public static synchronized void eat(Watch watch) {
        if (watch == null) {
            return;
        }
        LogUtil.d("PacMan", watch.toString());
        // addBounded runs under this class's lock, which guards eaten, not under DataPointCaches'
        // lock.
        DataPointCaches.addBounded(eaten, watch);
    }

    public static synchronized List<Watch> getEaten() {
        return new ArrayList<>(eaten);
    }
}
