package com.netease.ccrlsdk.live.roomcontrollers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The room's speed line as the manager runs its controllers: the B/KB/MB formats, and the
 * no-network tip when nothing is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSpeedViewerTest {

    private final LiveEngine engine = LiveEngine.getInstance();
    private TextView speedView;
    private RoomControllerManager manager;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        LiveInfoManager.getInstance().liveStatus = LiveStatus.LIVING;
        engine.release();
        engine.init(1500);
        engine.startPush("rtmp://127.0.0.1/live/L1");
        View root = LayoutInflater.from(app).inflate(R.layout.ccrlsdk_fragment_live_room, null);
        speedView = root.findViewById(R.id.tv_net_speed);
        manager = new RoomControllerManager();
        manager.dispatchCreate(null, new RecordLiveParam());
        manager.dispatchViewCreated(root);
    }

    /** One packet of this size sent now, then the next one-second refresh. */
    private String speedAfter(int bytes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        engine.feed(bytes, SystemClock.elapsedRealtime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return speedView.getText().toString();
    }

    @Test
    public void speedIsShownInBytesKilobytesAndMegabytes() {
        assertEquals("512B/s", speedAfter(512));
        assertEquals("2.0KB/s", speedAfter(2048));
        assertEquals("1.5MB/s", speedAfter(1572864));
        assertEquals("0KB/s", speedAfter(0));
    }

    @Test
    public void nothingUploadedWithoutNetworkShowsTheTip() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String tip = ResourceUtil.getString(R.string.ccrlsdk_tip_live_not_upload_speed);
        assertEquals(tip, speedAfter(0));
        speedAfter(4096);
        manager.dispatchNetworkChange(-2);
        assertEquals(tip, speedView.getText().toString());
    }
}
