/*
 * Checks TcpHelper request and broadcast delivery over the TCP server from NetRig. The recorder
 * callback appends to the calls list, and each test waits on the size or contents of that list.
 * Command id 1 echoes the x value sent in the body. Other command ids either have no handler or
 * are registered inside the test that uses them. Some tests shorten the static timeout, which
 * tearDown restores, and some register for TCPTimeoutEvent, which the onEvent subscriber records.
 */
package com.netease.cc.common.tcp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ccserver.CCGameServer;
import ccserver.NetRig;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TcpTransportNetTest {

    private static final short SID = 0x7001;

    private CCGameServer server;
    /**
     * Read before any test changes the static timeout, so tearDown can restore it.
     */
    private final long savedDuration = TcpHelper.TCP_TIME_OUT_DURATION;
    /**
     * Written from whichever thread runs a callback, main or background, and read by the test
     * thread while it waits.
     */
    private final List<Object> calls = new CopyOnWriteArrayList<>();
    /**
     * Set by onEvent only in tests that register this instance with the default EventBus.
     */
    private TCPTimeoutEvent timeoutEvent;

    /** Records every callback: the JsonData of a reply, "timeout", and the thread it ran on. */
    private final TcpResponseHandler recorder = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            // Each reply adds two entries, the data and then the thread name, so a list size of 2
            // means exactly one reply.
            calls.add(data);
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "background");
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            // A timeout adds one entry and no thread name.
            calls.add("timeout");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = NetRig.tcp();
        // echo: the answer carries what the request sent as x
        server.register(SID, (short) 1, req -> new JSONObject().put("result", 0)
                .put("data", new JSONObject().put("echo", req.body.optInt("x"))));
    }

    @After
    public void tearDown() {
        TcpHelper.TCP_TIME_OUT_DURATION = savedDuration;
        // Runs after every test, including the ones that never registered.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TCPTimeoutEvent event) {
        timeoutEvent = event;
    }

    /**
     * Builds a request body whose x field is what the command id 1 handler echoes back.
     */
    private static JsonData body(int x) throws Exception {
        JsonData data = JsonData.obtain();
        data.mJsonData.put("x", x);
        return data;
    }

    @Test
    public void replyArrivesOnMainThreadOrInBackgroundWithItsSerialNumber() throws Exception {
        // With the fifth argument false the reply is delivered on the main looper; the second send
        // below passes true and is delivered in the background.
        TcpHelper.getInstance().send("t1", SID, (short) 1, body(5), false, false, recorder);
        NetRig.await(() -> calls.size() == 2);
        JsonData reply = (JsonData) calls.get(0);
        assertEquals(5, reply.optData().optInt("echo"));
        assertEquals("main", calls.get(1));
        List<CCGameServer.Request> received = server.received();
        // Taken from the last request the server received; it must be positive and must come back
        // unchanged in the reply.
        int serial = received.get(received.size() - 1).body.optInt("serial_number");
        assertTrue(serial > 0);
        assertEquals(serial, reply.mJsonData.optInt("serial_number"));

        calls.clear();
        TcpHelper.getInstance().send("t1", SID, (short) 1, body(6), true, false, recorder);
        NetRig.await(() -> calls.size() == 2);
        assertEquals(6, ((JsonData) calls.get(0)).optData().optInt("echo"));
        assertEquals("background", calls.get(1));
    }

    @Test
    public void requestSentWhileConnectingIsWrittenOnceConnected() throws Exception {
        TCPClient client = TCPClient.getInstance();
        // Restarting the client means the send happens while the client is still connecting, and
        // it must still be answered.
        client.stop();
        client.start();
        TcpHelper.getInstance().send("t0", SID, (short) 1, body(7), false, false, recorder);
        NetRig.await(() -> calls.size() == 2);
        assertEquals(7, ((JsonData) calls.get(0)).optData().optInt("echo"));
    }

    @Test
    public void unansweredRequestTimesOutAndPostsTimeoutEvent() throws Exception {
        EventBus.getDefault().register(this);
        TcpHelper.TCP_TIME_OUT_DURATION = 300;
        // The request to command id 99, which has no handler, must reach the server as exactly one
        // more received request.
        int before = server.received().size();
        TcpHelper.getInstance().send("t2", SID, (short) 99, body(1), false, false, recorder);
        NetRig.await(() -> calls.contains("timeout"));
        assertEquals(before + 1, server.received().size());
        // the connect-timeout alarm started with the request fires on the main looper clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(timeoutEvent);
        assertTrue(timeoutEvent.checkEvent(SID, (short) 99));
    }

    @Test
    public void answeredRequestCancelsTheTimeoutAlarm() throws Exception {
        EventBus.getDefault().register(this);
        TcpHelper.TCP_TIME_OUT_DURATION = 300;
        TcpHelper.getInstance().send("t3", SID, (short) 1, body(2), false, false, recorder);
        NetRig.await(() -> calls.size() == 2);
        // After the answer, running the main looper past the 300 ms limit must not post a timeout
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(timeoutEvent);
    }

    @Test
    public void replyWithAnotherSerialNumberIsDropped() throws Exception {
        TcpHelper.TCP_TIME_OUT_DURATION = 300;
        // This handler answers with the request's serial number plus one, so the reply does not
        // match the pending request.
        server.register(SID, (short) 2, req -> new JSONObject().put("result", 0)
                .put("serial_number", req.body.optInt("serial_number") + 1));
        TcpHelper.getInstance().send("t4", SID, (short) 2, body(1), false, false, recorder);
        // neither the reply nor a timeout: the entry went with the mismatched reply
        NetRig.idleFor(2600);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void broadcastsArriveUntilTheTagIsCancelled() throws Exception {
        TcpHelper.getInstance().recvBroadcast("b1", (short) 6144, (short) 10, false, recorder);
        server.push((short) 6144, (short) 10, new JSONObject().put("result", 0).put("score", 7));
        server.push((short) 6144, (short) 10, new JSONObject().put("result", 0).put("score", 8));
        // Two pushes make four entries; index 2 holds the data of the second push, which carries a
        // score of 8.
        NetRig.await(() -> calls.size() == 4);
        assertEquals(8, ((JsonData) calls.get(2)).mJsonData.optInt("score"));

        // After the cancel, the third push adds nothing. Index 3 is still the thread name of the
        // second push and not "timeout".
        TcpHelper.getInstance().cancel("b1");
        server.push((short) 6144, (short) 10, new JSONObject().put("result", 0).put("score", 9));
        NetRig.idleFor(300);
        assertEquals(4, calls.size());
        assertNotEquals("timeout", calls.get(3));
    }
}
