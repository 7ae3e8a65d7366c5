/*
 * Records a "suggestAction" data point with an error code and description in the bounded in-memory
 * DataPointCaches list.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

/**
 * 埋点
 */
public class DATrackUtil {

    @SuppressWarnings("deprecation")
    public static void trackSuggestActionOccur(String eventId, String errorCode, String errorDesc) {
        DataPointCaches.add(new DataPointWrapper()
                .eventId(eventId)
                .category("suggestAction")
                .appendAttrs("errorCode", errorCode)
                .appendAttrs("errorDesc", errorDesc)
                .build());
    }
}
