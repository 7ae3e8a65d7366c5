package com.netease.ccrlsdk.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ccserver.CCWebServer;
import ccserver.LiveService;
import ccserver.LoginService;
import ccserver.NetRig;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.controller.login.LoginController;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRig;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A new anchor's way through the SDK screens: the game opens the SDK and logs in, the settings
 * screen starts a screen live, the room shows what the stand-ins push, stop shows the live-end
 * numbers and back returns to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJourneyScreenTest {

    private final CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
    private final List<String> gameEvents = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        mgr.getCcSDKController().closeSDK();
        LoginController.getInstance().logout();
        NetRig.idleFor(50);
    }

    private boolean gameGot(String func) {
        for (String event : gameEvents) {
            if (event.contains("\"func\":\"" + func + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T view(int id) {
        return DialogFragmentManager.getLastFragment().getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void screenLiveFromSettingsToLiveEndAndBack() throws Exception {
        LiveRig rig = new LiveRig();
        LoginService login = new LoginService();
        login.install(rig.server);
        CCWebServer web = NetRig.web();
        mgr.setContext(rig.activity);
        mgr.setCcLiveSdkCallback(gameEvents::add);
        mgr.controllSDK("{\"func\":\"openSDK\",\"liveType\":1,\"gameType\":\"g1\",\"gameName\":\"Game\",\"urs\":\"p@163.com\",\"ticketType\":1}");
        LoginService.Account account = login.newAccount("主播B");
        LiveService.User anchor = rig.live.putUser(account.uid, account.ccid, account.nickname);
        mgr.controllSDK("{\"func\":\"updateTicketInfo\",\"ticket\":\"" + login.issueTicket(account) + "\",\"ticketType\":1}");
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveSettingDialogFragment);

        // settings: title, quality, start; a new anchor has no contract yet: the sign step opens
        ((EditText) view(R.id.et_live_title)).setText("周末开黑");
        view(R.id.rb_quality_uhd).performClick();
        view(R.id.btn_start_live).performClick();
        NetRig.await(() -> view(R.id.tv_live_status).getVisibility() == View.VISIBLE);
        assertEquals("开播前请先签署主播协议", text(R.id.tv_live_status));
        assertEquals(ZhimaAuthActivity.class.getName(), shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
        final boolean[] signed = {false};
        RealNameAuth.requestSignInfo(new JwtCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                signed[0] = true;
                RealNameAuth.queryAnchorContract();
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        NetRig.await(() -> signed[0] && AppConfig.getCanLiveForSignAgreement());

        // signed: start again; the system's capture dialog is answered yes
        assertTrue(view(R.id.btn_start_live).isEnabled());
        view(R.id.btn_start_live).performClick();
        NetRig.await(() -> MediaProjectionHolder.getInstance().projectionCallback != null);
        MediaProjectionHolder.getInstance().projectionCallback.onGranted();
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveRoomDialogFragment);
        LiveInfoManager li = LiveInfoManager.getInstance();
        assertTrue(li.isLiving());
        assertEquals(LiveInfoManager.LiveQuality.UHD, li.quality);
        assertEquals(rig.live.liveOf(anchor.channelId).liveId, li.liveId);
        assertTrue(gameGot("openLiveEvent"));

        // room: viewers and fans pushed by the server, upload speed and latency from the engine
        rig.live.addViewers(anchor.channelId, 12345);
        rig.live.follow(account.uid);
        NetRig.await(() -> "1.2w".equals(text(R.id.tv_viewer_num)) && "1".equals(li.getFansCount()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        LiveEngine.getInstance().feed(2048, SystemClock.elapsedRealtime() - 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2.0KB/s", text(R.id.tv_net_speed));
        assertEquals(View.VISIBLE, view(R.id.tv_live_tip).getVisibility());
        view(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/" + account.ccid + "/"));

        // stop: the server ends the live, the game hears it, the live-end screen shows the numbers
        web.addIncome(account.uid, anchor.roomId, 23456);
        view(R.id.btn_stop_live).performClick();
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveEndDialogFragment
                && rig.live.liveOf(anchor.channelId) == null);
        assertTrue(gameGot("closeLiveEvent"));
        assertFalse(li.isLiving());
        assertEquals("00:00:30", text(R.id.tv_live_duration));
        assertEquals("1", text(R.id.tv_fans_num));
        NetRig.await(() -> "2.3w".equals(text(R.id.tv_receive_cticket)));

        // back: the settings screen of the same game again
        DialogFragment end = DialogFragmentManager.getLastFragment();
        view(R.id.btn_back_main).performClick();
        NetRig.idleFor(50);
        DialogFragment settings = DialogFragmentManager.getLastFragment();
        assertTrue(settings instanceof LiveSettingDialogFragment);
        assertEquals("g1", settings.getArguments().getString("gameType"));
        assertFalse(end.isAdded());
        assertNotNull(settings.getView());
    }
}
