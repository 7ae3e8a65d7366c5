/*
 * Holds the session id and order ids of one business; the no-argument constructor leaves all three
 * null.
 */
package com.netease.epay.sdk.base.model;

/**
 * 一次业务的数据
 */
public class CustomerDataBus {
    public String sessionId;
    public String orderPlatformId;
    public String orderId;

    public CustomerDataBus() {
    }

    public CustomerDataBus(String sessionId, String orderPlatformId, String orderId) {
        this.sessionId = sessionId;
        this.orderPlatformId = orderPlatformId;
        this.orderId = orderId;
    }
}
