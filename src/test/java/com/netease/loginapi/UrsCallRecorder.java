/*
 * Collects each onSuccess and onError call into a list in arrival order and hands them out one at
 * a time through a read index, so each call is returned once and none is skipped. Between checks,
 * the wait idles the main looper so that callbacks posted there can run.
 */
package com.netease.loginapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.ArrayList;
import java.util.List;

/** Records URSAPICallback calls; {@link #await()} idles the main looper until the next one arrives. */
class UrsCallRecorder implements URSAPICallback {

    static class Call {
        URSAPI api;
        boolean success;
        Object data;
        int code, resultCode;
        Object tag;
    }

    private final List<Call> calls = new ArrayList<>();
    /**
     * Index of the next call to return; recorded calls are never removed, so everything below this
     * index has already been handed out.
     */
    private int taken;

    @Override
    public void onError(URSAPI ursapi, int code, int resultCode, String message, Object raw, Object tag) {
        Call c = new Call();
        c.api = ursapi;
        c.code = code;
        c.resultCode = resultCode;
        c.data = raw;
        c.tag = tag;
        calls.add(c);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object data, Object tag) {
        Call c = new Call();
        c.api = ursapi;
        c.success = true;
        c.data = data;
        c.tag = tag;
        calls.add(c);
    }

    /** The next call, waiting up to 10 s (null when none came). */
    Call await() {
        return awaitFor(10000);
    }

    Call awaitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls until an unread call exists or the deadline passes; with nothing arriving,
        // awaitFor(300) returns null after about 300 ms, which the tests use to show that no
        // callback came.
        while (calls.size() <= taken && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background request threads time to finish between looper
                // idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than returning a partial
                // result.
                throw new AssertionError(e);
            }
        }
        return calls.size() > taken ? calls.get(taken++) : null;
    }
}
