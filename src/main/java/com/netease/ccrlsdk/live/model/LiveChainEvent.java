package com.netease.ccrlsdk.live.model;

/**
 * Posted on the default EventBus about a running open-live chain; type 2 is a failure the chain
 * did not see itself (the screen-capture request got no answer).
 */
public class LiveChainEvent {
    public static final int TYPE_FAIL = 2;

    public int type;
    public String reason;

    public LiveChainEvent(int type) {
        this.type = type;
    }
}
