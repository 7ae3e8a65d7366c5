/*
 * Tests the voice live dialog opened by PageRouter.openVoiceLive. Start runs until the stop button
 * appears, with the live and its voice flag recorded both in LiveInfoManager and on the rig's live
 * server. A restartAudioCapture event posted on EventBus is counted through the game server's
 * received requests with sid 530 and cid 7. Stop clears the server's live and voice state and
 * leads to the live-end screen. A non-numeric chat number stops start early with an error in the
 * status text.
 */
package com.netease.ccrlsdk.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ccserver.CCGameServer;
import ccserver.NetRig;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRig;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.ccrlsdk.utils.PageRouter;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voice live screen the audio game opens: start runs the voice chain to a live the voice node
 * carries, the game's restart command asks the node again, stop ends it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLiveScreenTest {

    private static View view(int id) {
        return DialogFragmentManager.getLastFragment().getView().findViewById(id);
    }

    /**
     * Counts every received request whose sid is 530 and whose cid is 7; the restart must add
     * exactly one.
     */
    private static int voiceRequests(CCGameServer server) {
        int n = 0;
        for (CCGameServer.Request r : server.received()) {
            if (r.sid == 530 && r.cid == 7) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void voiceLiveStartsRestartsAndStops() throws Exception {
        LiveRig rig = new LiveRig();
        // Kept in a local so the later waits check the same channel.
        int channel = rig.anchor.channelId;
        // The third argument becomes LiveInfoManager.mainChatNumber, which the test checks as
        // "8801".
        PageRouter.openVoiceLive("g2", "Voice Game", "8801", "2", "");
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof VoiceLiveDialogFragment);
        ((EditText) view(R.id.et_live_title)).setText("语音开黑");
        view(R.id.btn_start_live).performClick();
        // The stop button becomes visible only once start has gone through.
        NetRig.await(() -> view(R.id.btn_stop_live).getVisibility() == View.VISIBLE);

        LiveInfoManager li = LiveInfoManager.getInstance();
        assertTrue(li.isLiving() && li.isVoiceLive);
        assertEquals("8801", li.mainChatNumber);
        assertTrue(rig.live.isVoiceLive(channel));
        assertEquals(li.liveId, rig.live.liveOf(channel).liveId);

        // The count is taken first so that only the request from the restart event is measured.
        int before = voiceRequests(rig.server);
        EventBus.getDefault().post(new SdkControllEvent("restartAudioCapture", new JSONObject()));
        NetRig.await(() -> voiceRequests(rig.server) == before + 1);

        view(R.id.btn_stop_live).performClick();
        NetRig.await(() -> !rig.live.isVoiceLive(channel) && rig.live.liveOf(channel) == null);
        assertFalse(li.isLiving());
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveEndDialogFragment);
    }

    @Test
    public void badChatNumberStopsAtVoicePrepare() throws Exception {
        LiveRig rig = new LiveRig();
        // "main-chat" is not a number, which is the bad input this test feeds the voice start.
        PageRouter.openVoiceLive("g2", "Voice Game", "main-chat", "2", "");
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof VoiceLiveDialogFragment);
        ((EditText) view(R.id.et_live_title)).setText("语音开黑");
        view(R.id.btn_start_live).performClick();
        // The start button enabled again shows that start has given up, so the status text and the
        // server can be checked.
        NetRig.await(() -> view(R.id.btn_start_live).isEnabled());
        assertEquals("语音直播参数有误", ((TextView) view(R.id.tv_live_status)).getText().toString());
        // No live is created on the server when start stops at this point.
        assertEquals(null, rig.live.liveOf(rig.anchor.channelId));
    }
}
