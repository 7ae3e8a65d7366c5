package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收下监控事件：记日志并留在内存里
 */
public class PacManHelper {
    private static final int MAX = 100;
    private static final List<Watch> eaten = new ArrayList<>();

    public static synchronized void eat(Watch watch) {
        if (watch == null) {
            return;
        }
        LogUtil.d("PacMan", watch.toString());
        eaten.add(watch);
        if (eaten.size() > MAX) {
            eaten.remove(0);
        }
    }

    public static synchronized List<Watch> getEaten() {
        return new ArrayList<>(eaten);
    }
}
