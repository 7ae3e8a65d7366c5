/*
 * Runs OpenLiveChain's screen and voice chains from the allowed state LiveRig builds, first the
 * full run and then one changed precondition per test. Each test checks the tip in LiveRig.Result
 * and OpenLiveChain.lastStatus, the step the chain reached: 18 for the full run, 2 for live
 * permission, 5 for the float window, 12 for the living check and 13 for channel mode. In the
 * voice chain the adult check stops it at 3. Screen-capture cases run the chain up to its capture
 * request and answer it through MediaProjectionHolder. One test also listens for the
 * LiveChainEvent posted when the request goes unanswered.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import ccserver.LiveService;
import ccserver.NetRig;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;
import com.netease.ccrlsdk.live.interceptor.MediaProjectionInterceptor;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The screen-live chain against the stand-ins: the whole run, and each first-commit step that
 * stops it with its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLiveChainLiveTest {

    private LiveRig rig;
    /**
     * JUnit builds a new instance per test, so each test has its own result.
     */
    private final LiveRig.Result result = new LiveRig.Result();
    /**
     * Set only while this instance is registered on EventBus, which just the no-answer test does.
     */
    private LiveChainEvent chainEvent;

    @Before
    public void setUp() throws Exception {
        rig = new LiveRig();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LiveChainEvent event) {
        chainEvent = event;
    }

    private void startLive() {
        new OpenLiveChain().startLive(rig.activity, "1", "我的直播", LiveInfoManager.LiveQuality.HD, result);
    }

    /** Runs the chain up to the screen-capture request (step 17 of 18) and returns that request. */
    private ShadowActivity.IntentForResult startUpToCapture() throws Exception {
        startLive();
        // Ends when the chain fails or when it has set the capture callback; a null end means it
        // reached the capture request.
        NetRig.await(() -> result.end != null || MediaProjectionHolder.getInstance().projectionCallback != null);
        assertNull(result.end);
        ShadowActivity.IntentForResult request = shadowOf(rig.activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        return request;
    }

    @Test
    public void startsTheLiveThroughAllSteps() throws Exception {
        rig.live.setNotice("1", "http://127.0.0.1/notice.html", "开播须知");
        startUpToCapture();
        // With a notice set, the last dialog fragment shown is the notice browser.
        assertTrue(DialogFragmentManager.getLastFragment() instanceof BrowserDialogFragment);
        // Grants screen capture as the system dialog would, letting the last step run.
        MediaProjectionHolder.getInstance().projectionCallback.onGranted();
        NetRig.await(() -> result.end != null);

        assertEquals("success", result.end);
        assertEquals(18, OpenLiveChain.lastStatus);
        LiveInfoManager li = LiveInfoManager.getInstance();
        // The chain stores the room, channel and live id the service holds for the anchor.
        assertEquals(rig.anchor.roomId, li.roomId);
        assertEquals(String.valueOf(rig.anchor.channelId), li.channelId);
        LiveService.Live live = rig.live.liveOf(rig.anchor.channelId);
        assertEquals(live.liveId, li.liveId);
        assertEquals("我的直播", live.title);
        assertTrue(LiveEngine.getInstance().isPushing());
        assertTrue(LiveEngine.getInstance().isVoiceMonitoring());
    }

    @Test
    public void networkOffStopsAtTheFirstStep() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the chain stop before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = rig.server.received().size();
        startLive();
        assertEquals(ResourceUtil.getString(R.string.ccrlsdk_tips_network_unavailable), result.end);
        // The same request count shows nothing was sent. The end is checked without waiting, since
        // this stop is reached synchronously.
        assertEquals(requests, rig.server.received().size());
    }

    @Test
    public void unsignedAnchorStopsAtLivePermissionAndGetsTheSignStep() throws Exception {
        AppConfig.setSignedForSignAgreement(false);
        startLive();
        NetRig.await(() -> result.end != null);
        assertEquals(ResourceUtil.getString(R.string.ccrlsdk_tips_need_sign_contract), result.end);
        assertEquals(2, OpenLiveChain.lastStatus);
        // Besides the tip, the chain starts the auth activity for the signing step.
        assertEquals(ZhimaAuthActivity.class.getName(), shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void channelLiveByAnotherAnchorStopsAtLivingCheck() throws Exception {
        // Marks the anchor's channel as live by another uid.
        rig.live.startLiveByOther(rig.anchor.channelId, 99999);
        startLive();
        NetRig.await(() -> result.end != null);
        assertEquals(ResourceUtil.getString(R.string.ccrlsdk_tips_parameter_config_is_live), result.end);
        assertEquals(12, OpenLiveChain.lastStatus);
        // Stopping at the living check leaves no live id stored.
        assertNull(LiveInfoManager.getInstance().liveId);
    }

    @Test
    public void micQueueChannelStopsAtChannelModeWithServerReason() throws Exception {
        // With channel mode 2 the chain's tip is the reason text the server sends.
        rig.live.setChannelMode(rig.anchor.channelId, 2);
        startLive();
        NetRig.await(() -> result.end != null);
        assertEquals("频道处于麦序模式，不能开播", result.end);
        assertEquals(13, OpenLiveChain.lastStatus);
    }

    @Test
    public void floatWindowDeniedStopsAtPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        startLive();
        // Waits for the chain's end or for the permission screen it starts.
        NetRig.await(() -> result.end != null || shadowOf(rig.activity).peekNextStartedActivity() != null);
        Intent ask = shadowOf(rig.activity).getNextStartedActivity();
        // the user goes to the setting and comes back without granting it
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult setting;
        // Skips other for-result starts until the overlay-settings request is found.
        do {
            setting = shadowOf(permission).getNextStartedActivityForResult();
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(setting.intent.getAction()));
        // Returns from the setting without granting, so the chain fails with its tip and the
        // permission screen finishes.
        shadowOf(permission).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有悬浮窗权限", result.end);
        assertEquals(5, OpenLiveChain.lastStatus);
        assertTrue(permission.isFinishing());
    }

    @Test
    public void captureRefusedStopsAtMediaProjection() throws Exception {
        startUpToCapture();
        // the screen that asked gets the system dialog's answer
        MediaProjectionHolder.getInstance().onActivityResult(Activity.RESULT_CANCELED, null);
        assertEquals(ResourceUtil.getString(R.string.ccrlsdk_tip_need_media_projection), result.end);
        assertFalse(LiveEngine.getInstance().isVoiceMonitoring());
    }

    @Test
    public void captureWithNoAnswerIsReportedOnResume() throws Exception {
        EventBus.getDefault().register(this);
        startUpToCapture();
        // The request is still unanswered, so the check posts a LiveChainEvent of type 2.
        // EventBus's default posting mode delivers it before the call returns.
        MediaProjectionInterceptor.checkMediaProjectionPermission();
        assertNotNull(chainEvent);
        assertEquals(2, chainEvent.type);
    }

    @Test
    public void startsWithoutACallbackStillRunTheirChains() throws Exception {
        AppConfig.setSignedForSignAgreement(false);
        // A null callback does not stop the chain; lastStatus still reaches the step where it
        // stops.
        new OpenLiveChain().startLive(rig.activity, "1", "我的直播", LiveInfoManager.LiveQuality.HD, null);
        NetRig.await(() -> OpenLiveChain.lastStatus == 2);
        AppConfig.setSignedForSignAgreement(true);
        RealNameConfig.setAdultStatus(0);
        // The voice chain stops at the adult check without a callback as well.
        new OpenLiveChain().startVoiceLive("1", "语音", null, null, null, null);
        NetRig.await(() -> OpenLiveChain.lastStatus == 3);
    }

    @Test
    public void minorStopsTheVoiceChainAtAdultCheck() throws Exception {
        RealNameConfig.setAdultStatus(0);
        new OpenLiveChain().startVoiceLive("1", "语音", null, null, null, result);
        NetRig.await(() -> result.end != null);
        assertEquals(ResourceUtil.getString(R.string.ccrlsdk_tips_age_limit), result.end);
        assertEquals(3, OpenLiveChain.lastStatus);
    }
}
