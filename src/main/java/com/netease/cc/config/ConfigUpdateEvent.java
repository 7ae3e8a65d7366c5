package com.netease.cc.config;

/**
 * Posted on the default EventBus when the online config under key has a new value.
 */
public class ConfigUpdateEvent {
    public final String key;

    public ConfigUpdateEvent(String key) {
        this.key = key;
    }
}
