/*
 * Registers and unregisters subscribers on the default EventBus. Each call first checks the
 * subscriber's current state, so repeated or unmatched calls are harmless.
 */
package com.netease.cc.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认 EventBus 的注册与注销，已注册的订阅者不会重复注册。
 */
public final class EventBusUtil {

    private EventBusUtil() {
    }

    public static void register(Object subscriber) {
        // EventBus throws if an already registered subscriber registers again, so the isRegistered
        // check lets callers register more than once without failing.
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // A null or unregistered subscriber is skipped.
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
