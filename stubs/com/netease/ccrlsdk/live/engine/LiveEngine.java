package com.netease.ccrlsdk.live.engine;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the native live engine (screen/audio encoder and stream pusher, a device part that
 * is not rebuilt here). It keeps the engine's state and works out the upload speed and latency
 * from the packets it is fed: feed(bytes, captureTimeMs) is one encoded packet sent now.
 */
public class LiveEngine {
    private static final long WINDOW_MS = 1000;

    private static LiveEngine instance;

    private boolean ready;
    private boolean pushing;
    private boolean voiceMonitoring;
    private int lastLatency;
    /** {sendTimeMs, bytes} of the packets sent in the last second. */
    private final Deque<long[]> sent = new ArrayDeque<>();

    public static synchronized LiveEngine getInstance() {
        if (instance == null) {
            instance = new LiveEngine();
        }
        return instance;
    }

    /**
     * Prepares the encoders for the bitrate (kbps); false when the bitrate is not positive.
     */
    public synchronized boolean init(int videoBitrate) {
        if (videoBitrate <= 0) {
            return false;
        }
        ready = true;
        return true;
    }

    /**
     * Starts pushing to the url; needs init first.
     */
    public synchronized boolean startPush(String url) {
        if (!ready || url == null || url.isEmpty()) {
            return false;
        }
        pushing = true;
        sent.clear();
        lastLatency = 0;
        return true;
    }

    public synchronized boolean isPushing() {
        return pushing;
    }

    public synchronized void setVoiceMonitoring(boolean on) {
        voiceMonitoring = on && ready;
    }

    public synchronized boolean isVoiceMonitoring() {
        return voiceMonitoring;
    }

    /**
     * One packet of the given size, captured at captureTimeMs (SystemClock.elapsedRealtime()),
     * sent now. Ignored while not pushing.
     */
    public synchronized void feed(int bytes, long captureTimeMs) {
        if (!pushing) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        sent.addLast(new long[]{now, bytes});
        lastLatency = (int) Math.max(0, now - captureTimeMs);
        trim(now);
    }

    /**
     * Bytes sent in the last second.
     */
    public synchronized int getUploadSpeed() {
        if (!pushing) {
            return 0;
        }
        trim(SystemClock.elapsedRealtime());
        long total = 0;
        for (long[] p : sent) {
            total += p[1];
        }
        return (int) total;
    }

    /**
     * Milliseconds between capture and send of the last packet; 0 once nothing was sent for a
     * second.
     */
    public synchronized int getUploadLatency() {
        trim(SystemClock.elapsedRealtime());
        return sent.isEmpty() ? 0 : lastLatency;
    }

    public synchronized void stopPush() {
        pushing = false;
        voiceMonitoring = false;
        sent.clear();
        lastLatency = 0;
    }

    public synchronized void release() {
        stopPush();
        ready = false;
    }

    private void trim(long now) {
        while (!sent.isEmpty() && now - sent.peekFirst()[0] > WINDOW_MS) {
            sent.removeFirst();
        }
    }
}
