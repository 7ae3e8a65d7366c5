/*
 * Keeps at most one pending timeout alarm for each sid/cid pair, posted on a main-thread Handler
 * for TcpHelper.TCP_TIME_OUT_DURATION. start() replaces any earlier alarm for the same pair and
 * cancel() removes it. When an alarm fires, it parses the request JSON it saved and passes it,
 * with its serial_number, to TcpConnectTimeoutHelper for reporting.
 */
package com.netease.cc.common.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.tcp.helper.TcpHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个sid/cid一个超时闹钟：请求发出时start，收到同sid/cid的包时cancel，
 * 到时由TcpConnectTimeoutHelper上报并发TCPTimeoutEvent。时长同TcpHelper.TCP_TIME_OUT_DURATION。
 */
public class TcpConnectTimeout {

    private static Handler sHandler;
    /**
     * Maps the "sid-cid" key to the alarm currently armed for it; every access locks the map,
     * because start and cancel can be called from different threads.
     */
    private static final Map<String, Runnable> sAlarms = new HashMap<>();

    private static synchronized Handler handler() {
        // Created on first use on the main looper, so every alarm runs on the main thread.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    private static String key(int sid, int cid) {
        // For example, sid 3 and cid 1 give the key "3-1".
        return sid + "-" + cid;
    }

    public static void start(final Context context, final int sid, final int cid, final String json) {
        final String key = key(sid, cid);
        Runnable alarm = new Runnable() {
            @Override
            public void run() {
                synchronized (sAlarms) {
                    // Only the alarm still registered for this key reports; one replaced by a
                    // later start() or removed by cancel() returns here, even if the handler had
                    // already taken it off its queue.
                    if (sAlarms.get(key) != this) {
                        return;
                    }
                    sAlarms.remove(key);
                }
                JsonData jsonData = JsonData.obtain();
                try {
                    // If json does not parse, mJsonData stays the empty object from obtain(), so
                    // serial_number reads as 0.
                    jsonData.mJsonData = new JSONObject(json);
                } catch (Exception e) {
                    // 非JSON时带空包体
                }
                TcpConnectTimeoutHelper.reportAndSendTcpRequestTimeout(context, sid, cid, json,
                        jsonData.mJsonData.optInt("serial_number", 0), jsonData);
            }
        };
        synchronized (sAlarms) {
            Runnable old = sAlarms.put(key, alarm);
            if (old != null) {
                // Arming the same pair again restarts the countdown: the older alarm is taken off
                // the handler, and it would also fail the identity check above.
                handler().removeCallbacks(old);
            }
        }
        handler().postDelayed(alarm, TcpHelper.TCP_TIME_OUT_DURATION);
    }

    public static void cancel(Context context, int sid, int cid) {
        Runnable alarm;
        synchronized (sAlarms) {
            alarm = sAlarms.remove(key(sid, cid));
        }
        if (alarm != null) {
            handler().removeCallbacks(alarm);
        }
    }
}
