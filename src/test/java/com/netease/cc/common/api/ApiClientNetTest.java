/*
 * Checks that ApiClient.requestData returns the income total for the pair 40001, 777 from the
 * local web server: the two entries, 12000 and 345, must come back as a journal of 12345.
 */
package com.netease.cc.common.api;

import static org.junit.Assert.assertEquals;

import ccserver.CCWebServer;
import ccserver.NetRig;

import com.netease.cc.common.okhttp.callback.JsonCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientNetTest {

    /**
     * Holds either the response or the exception, so the wait ends on failure too; a failure then
     * makes the JSONObject cast below throw.
     */
    private Object income;

    @Test
    public void requestDataReturnsTheRoomIncome() throws Exception {
        CCWebServer web = NetRig.web();
        web.addIncome(40001, 777, 12000);
        web.addIncome(40001, 777, 345);
        ApiClient.requestData(40001, 777, new JsonCallback() {
            @Override
            public void onSuccess(Object response, int code) {
                income = response;
            }

            @Override
            public void onFailure(Exception e, int code) {
                income = e;
            }
        });
        NetRig.await(() -> income != null);
        assertEquals(12345, ((JSONObject) income).optJSONObject("data").optInt("journal"));
    }
}
