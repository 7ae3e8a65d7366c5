/*
 * A Watch builder that starts with the current bus's sessionId and orderId as extras.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.datac.soldier.Watch;

/**
 * sdk 的监控事件：预先带上当前业务的会话与订单
 */
public class SWBuilder extends Watch.Builder {

    public SWBuilder() {
        extra("sessionId", BaseData.getBus().sessionId);
        extra("orderId", BaseData.getBus().orderId);
    }
}
