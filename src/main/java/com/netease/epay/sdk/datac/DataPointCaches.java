/*
 * Holds two static in-memory lists, controller step names and data points, each capped at the
 * newest MAX entries by addBounded. Getters return copies taken under the class lock.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存里的埋点与业务步骤
 */
public class DataPointCaches {
    private static final int MAX = 100;
    private static final List<String> controllerSteps = new ArrayList<>();
    private static final List<DataPoint> points = new ArrayList<>();

    public static synchronized void addControllerStep(String step) {
        addBounded(controllerSteps, step);
    }

    public static synchronized List<String> getControllerSteps() {
        return new ArrayList<>(controllerSteps);
    }

    public static synchronized void add(DataPoint point) {
        addBounded(points, point);
    }

    public static synchronized List<DataPoint> getPoints() {
        return new ArrayList<>(points);
    }

    /** Keeps the newest MAX items. */
    public static <T> void addBounded(List<T> list, T item) {
        // Unsynchronized, so the caller must hold the lock that guards list. Each call adds one
        // item, so the size exceeds MAX by at most one and one removal from the front restores it;
        // the 101st item pushes out the oldest.
        list.add(item);
        if (list.size() > MAX) {
            list.remove(0);
        }
    }
}
