/*
 * Base for fluent builders of a DataPoint: each setter returns the wrapper for chaining, and build
 * returns the finished point.
 */
package com.netease.epay.sdk.base.datacoll;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点构造器，子类决定如何填写
 */
public abstract class BaseDataPointWrapper {
    /** 每个埋点都带的固定参数 */
    protected static Map<String, String> FIXED_PARAM = new HashMap<>();

    /**
     * Each wrapper creates its own point, so one wrapper builds one point.
     */
    protected DataPoint dataPoint = new DataPoint();

    public abstract BaseDataPointWrapper eventId(String eventId);

    public abstract BaseDataPointWrapper category(String category);

    public abstract BaseDataPointWrapper label(String label);

    public abstract BaseDataPointWrapper userId(String userId);

    public abstract BaseDataPointWrapper appendAttrs(String key, String val);

    public abstract BaseDataPointWrapper attrs(Map<String, String> val);

    public abstract DataPoint build();
}
