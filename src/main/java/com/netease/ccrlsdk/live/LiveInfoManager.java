/*
 * Holds one process-wide record of the current live: the settings-screen choices, the server ids,
 * the status, a fans count and an elapsed-seconds counter. onLiveStarted switches to LIVING, notes
 * the start time and schedules a main-thread tick that recomputes the duration every second and
 * notifies DurationListeners. stopLive cancels that tick, tells the server, the engine and the
 * screen capture to stop, reports closeLiveEvent to the game and opens the live-end screen. The
 * duration is kept after the stop so the end screen can still read it.
 */
package com.netease.ccrlsdk.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.utils.PageRouter;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * State of the current live: what the settings screen chose, what the chain got from the server
 * (room, channel, live id), the duration ticking every second while live, and the fans count.
 */
public final class LiveInfoManager {
    private static final String TAG = "LiveInfoManager";

    private static LiveInfoManager instance;

    public String gameType;
    public String gameName;
    public String title;
    public LiveQuality quality = LiveQuality.HD;
    public boolean sysAudioSwitchable = true;
    public String mainChatNumber;
    public String subChatNumber;
    public String cateId;
    public boolean isVoiceLive;

    /**
     * onLiveStarted and stopLive send these ids exactly as they stand.
     */
    public long roomId;
    public String channelId;
    public String liveId;

    public LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;

    private int fansCount;
    private long startTime;
    private long duration;
    private final List<DurationListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the tick and every listener call run on the main thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Worked out from elapsedRealtime rather than by counting ticks, so late ticks cause
            // no drift. For example, a start at 10000 ms and a tick at 73500 ms give 63.
            duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
            // Iterates over a copy so a listener may add or remove itself during its callback
            // without a ConcurrentModificationException.
            for (DurationListener l : new ArrayList<>(listeners)) {
                l.onDurationUpdated(duration);
            }
            // Reposts itself, and only removeCallbacks in onLiveStarted or stopLive ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Synchronized, so callers on different threads can't create two instances.
     */
    public static synchronized LiveInfoManager getInstance() {
        if (instance == null) {
            instance = new LiveInfoManager();
        }
        return instance;
    }

    public String getTitle() {
        return title;
    }

    public long getRoomId() {
        return roomId;
    }

    public boolean isLiving() {
        return liveStatus == LiveStatus.LIVING;
    }

    public void setFansCount(int count) {
        fansCount = count;
    }

    public String getFansCount() {
        return String.valueOf(fansCount);
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        return formatDuration(duration);
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public String formatDuration(long seconds) {
        // seconds / 60 % 60 gives the minutes within the hour. Hours are not capped, so 360000
        // gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public void addListener(DurationListener listener) {
        // Duplicates are ignored, so each listener is called once per tick.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DurationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The chain got the live started: the duration starts counting and the game hears openLiveEvent.
     * Call on the main thread.
     */
    public void onLiveStarted() {
        CLog.i(TAG, "live started roomId:" + roomId + " channelId:" + channelId + " liveId:" + liveId);
        liveStatus = LiveStatus.LIVING;
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
        // Removes any earlier tick so that a second start doesn't run two loops.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.OPEN_LIVE_EVENT)
                .put(SdkConstants.LIVE_TYPE, String.valueOf(isVoiceLive ? SdkConstants.LIVE_TYPE_AUDIO : SdkConstants.LIVE_TYPE_VIDEO))
                .put("roomId", String.valueOf(roomId))
                .put("channelId", channelId)
                .put("liveId", liveId)
                .addCallbackLabel()
                .build());
    }

    /**
     * Ends the live: the server is told, the engine and the screen capture stop, the duration stops
     * where it is (the live-end screen shows it), the game hears closeLiveEvent and the live-end
     * screen opens.
     */
    public void stopLive() {
        // Only a LIVING live is stopped, so a repeat call does nothing once the status is
        // LIVING_STOP.
        if (!isLiving()) {
            return;
        }
        CLog.i(TAG, "stop live liveId:" + liveId);
        // The null handler means the server's answer is not awaited.
        LiveRoomController.getInstance().stopLive("LiveInfoManager.stopLive", roomId, channelId, liveId, null);
        if (isVoiceLive) {
            // A channelId that doesn't parse reaches the voice controller as 0.
            VoiceLiveController.stopVoiceLive(parseChannelId());
        }
        LiveEngine.getInstance().stopPush();
        MediaProjectionHolder.getInstance().release();
        handler.removeCallbacks(tick);
        liveStatus = LiveStatus.LIVING_STOP;
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.CLOSE_LIVE_EVENT)
                .put(SdkConstants.LIVE_TYPE, String.valueOf(isVoiceLive ? SdkConstants.LIVE_TYPE_AUDIO : SdkConstants.LIVE_TYPE_VIDEO))
                .put("liveId", liveId)
                .addCallbackLabel()
                .build());
        PageRouter.openLiveEnd();
    }

    private int parseChannelId() {
        // parseInt throws NumberFormatException for null as well as for non-numeric text, so both
        // cases give 0.
        try {
            return Integer.parseInt(channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public enum LiveQuality {
        SD(800),
        HD(1500),
        UHD(3000);

        /** kbps */
        public final int bitrate;

        LiveQuality(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    public interface DurationListener {
        void onDurationUpdated(long duration);
    }
}
