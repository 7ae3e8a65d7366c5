/*
 * Checks TcpRequestHelper.sendTcpRequest against the TCP server from NetRig. Command id 1 returns
 * the sum of a and b, and command id 2 answers with result 0 and no data. Command ids 97 and 98
 * have no handler, so requests to them are never answered. The tests cover the full reply,
 * resultDataMapper on a reply without data, the timeout error, and disposal removing the pending
 * request.
 */
package com.netease.cc.common.rx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ccserver.CCGameServer;
import ccserver.NetRig;

import com.netease.cc.common.rx2.exception.TCPTimeoutException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.observers.TestObserver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpRequestHelperNetTest {

    private static final short SID = 0x7003;
    /**
     * Read when the test instance is built, before any test changes the static timeout, and put
     * back in tearDown.
     */
    private final long savedDuration = TcpHelper.TCP_TIME_OUT_DURATION;

    @Before
    public void setUp() throws Exception {
        CCGameServer server = NetRig.tcp();
        server.register(SID, (short) 1, req -> new JSONObject().put("result", 0)
                .put("data", new JSONObject().put("sum", req.body.optInt("a") + req.body.optInt("b"))));
        server.register(SID, (short) 2, req -> new JSONObject().put("result", 0));
    }

    @After
    public void tearDown() {
        TcpHelper.TCP_TIME_OUT_DURATION = savedDuration;
    }

    @Test
    public void emitsTheWholeReply() {
        JSONObject reply = TcpRequestHelper.sendTcpRequest(SID, (short) 1, TcpRequestHelper.mapOf("a", 2, "b", 3))
                .timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals(0, reply.optInt("result"));
        // 2 + 3 gives a sum of 5.
        assertEquals(5, reply.optJSONObject("data").optInt("sum"));
    }

    @Test
    public void successWithoutDataMapsToNothing() {
        TestObserver<JSONObject> observer = TcpRequestHelper.sendTcpRequest(SID, (short) 2, TcpRequestHelper.mapOf("a", 1))
                .flatMap(RxJsonHelper.resultDataMapper()).test();
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertComplete().assertNoValues();
    }

    @Test
    public void unansweredRequestFailsWithTimeout() throws Exception {
        // 300 ms, so the unanswered command id 97 times out quickly.
        TcpHelper.TCP_TIME_OUT_DURATION = 300;
        TestObserver<JSONObject> observer = TcpRequestHelper
                .sendTcpRequest(SID, (short) 97, TcpRequestHelper.mapOf("a", 1)).test();
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertError(TCPTimeoutException.class);
    }

    @Test
    public void disposingCancelsTheRequest() {
        TestObserver<JSONObject> observer = TcpRequestHelper
                .sendTcpRequest(SID, (short) 98, TcpRequestHelper.mapOf("a", 1)).test();
        observer.dispose();
        // nothing is waiting on the pair any more
        assertFalse(TcpHelper.getInstance().processTcpRecv(SID, (short) 98, JsonData.obtain()));
        // No reply was delivered to the disposed observer.
        observer.assertNoValues();
    }
}
