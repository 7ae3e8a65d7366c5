/*
 * Holds one tracking event's id, category, label, user and attributes; attributes starts as an
 * empty map.
 */
package com.netease.epay.sdk.base.datacoll;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个埋点
 */
public class DataPoint {
    public String eventId;
    public String category;
    public String label;
    public String userId;
    public Map<String, String> attributes = new HashMap<>();
}
