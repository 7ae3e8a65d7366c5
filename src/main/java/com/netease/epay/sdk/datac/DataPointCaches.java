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
        controllerSteps.add(step);
        if (controllerSteps.size() > MAX) {
            controllerSteps.remove(0);
        }
    }

    public static synchronized List<String> getControllerSteps() {
        return new ArrayList<>(controllerSteps);
    }

    public static synchronized void add(DataPoint point) {
        points.add(point);
        if (points.size() > MAX) {
            points.remove(0);
        }
    }

    public static synchronized List<DataPoint> getPoints() {
        return new ArrayList<>(points);
    }
}
