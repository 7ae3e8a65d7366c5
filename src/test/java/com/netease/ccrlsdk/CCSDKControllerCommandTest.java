/*
 * Sends game commands to CCRecordLiveSDKMgr.controllSDK as JSON strings. Each JSON reply is
 * checked, along with the dialogs shown, the login state, the events the game callback receives
 * and the events forwarded on EventBus. setUp installs a LoginService on the TCP server and gives
 * the manager a fresh activity and a callback that records game events. Because the manager is a
 * singleton, tearDown closes the SDK and logs out so that state does not carry over into the next
 * test.
 */
package com.netease.ccrlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;

import com.netease.cc.controller.login.LoginController;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ccserver.CCGameServer;
import ccserver.LoginService;
import ccserver.NetRig;

/**
 * The game's commands through CCRecordLiveSDKMgr.controllSDK, against the TCP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CCSDKControllerCommandTest {

    /**
     * Opens the SDK for live type 1 with game type g1; most tests begin with this command.
     */
    private static final String OPEN_VIDEO = "{\"func\":\"openSDK\",\"liveType\":1,\"gameType\":\"g1\",\"gameName\":\"Game\",\"urs\":\"p@163.com\",\"ticketType\":1}";

    /**
     * A singleton, so state left by one test is seen by the next unless tearDown clears it.
     */
    private final CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
    /**
     * The raw strings the manager sends back to the game; gameGot searches them.
     */
    private final List<String> gameEvents = new CopyOnWriteArrayList<>();
    /**
     * Filled only while this instance is registered with EventBus.
     */
    private final List<SdkControllEvent> forwarded = new CopyOnWriteArrayList<>();
    private LoginService loginService;

    @Before
    public void setUp() throws Exception {
        CCGameServer server = NetRig.tcp();
        loginService = new LoginService();
        loginService.install(server);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        mgr.setContext(game);
        mgr.setCcLiveSdkCallback(gameEvents::add);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        mgr.getCcSDKController().closeSDK();
        LoginController.getInstance().logout();
        NetRig.idleFor(50);
    }

    private JSONObject control(String json) throws Exception {
        // controllSDK returns its reply as a JSON string at once; the 50 ms idle after it lets the
        // work started by the command run before the caller asserts.
        JSONObject reply = new JSONObject(mgr.controllSDK(json));
        NetRig.idleFor(50);
        return reply;
    }

    private boolean gameGot(String func) {
        for (String event : gameEvents) {
            // Plain substring checks, so they depend on the exact form "func":"name" with no
            // spaces and on event being the string "1".
            if (event.contains("\"func\":\"" + func + "\"") && event.contains("\"event\":\"1\"")) {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onEvent(SdkControllEvent event) {
        forwarded.add(event);
    }

    @Test
    public void openSdkWithoutLoginShowsPhoneLogin() throws Exception {
        JSONObject reply = control(OPEN_VIDEO);

        assertEquals("1", reply.getString("state"));
        assertTrue(mgr.hasInitSDK());
        assertEquals("g1", mgr.getLiveSdkInitConfig().gameType);
        // No user is logged in, so opening the SDK shows the phone login dialog.
        assertTrue(DialogFragmentManager.getLastFragment() instanceof LivePhoneLoginDialogFragment);
    }

    @Test
    public void updateTicketInfoLogsInWithAGoodTicketAndReportsABadOne() throws Exception {
        control(OPEN_VIDEO);
        // A fresh account named 主播A, with a ticket the LoginService issues for it.
        String ticket = loginService.issueTicket(loginService.newAccount("主播A"));

        assertEquals("1", control("{\"func\":\"updateTicketInfo\",\"ticket\":\"" + ticket + "\",\"ticketType\":1}")
                .getString("state"));
        // A valid ticket logs the user in, replaces the dialog with the settings screen and loads
        // the nickname from the server.
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveSettingDialogFragment);
        assertTrue(LoginController.getInstance().isLoggedIn());
        assertEquals("主播A", UserInfoManager.getInstance().userDetail.nickname);
        assertFalse(gameGot("ticketExpiredEvent"));

        LoginController.getInstance().logout();
        control("{\"func\":\"updateTicketInfo\",\"ticket\":\"forged\",\"ticketType\":1}");
        // After a logout, a ticket the server does not know sends ticketExpiredEvent to the game
        // and leaves the user logged out.
        NetRig.await(() -> gameGot("ticketExpiredEvent"));
        assertFalse(LoginController.getInstance().isLoggedIn());
    }

    @Test
    public void audioOpenAfterTicketLoginGoesStraightToVoiceLiveAndLogoutBackToPhoneLogin() throws Exception {
        String ticket = loginService.issueTicket(loginService.newAccount("主播B"));
        control("{\"func\":\"updateTicketInfo\",\"ticket\":\"" + ticket + "\",\"ticketType\":3}");
        NetRig.await(() -> LoginController.getInstance().isLoggedIn());
        // Logging in with ticket type 3 before any openSDK command shows no dialog.
        assertNull(DialogFragmentManager.getLastFragment());

        control("{\"func\":\"openSDK\",\"liveType\":2,\"gameType\":\"g2\",\"mainTag\":\"8801\",\"coverUrl\":\"http://127.0.0.1/c.png\"}");
        DialogFragment voice = DialogFragmentManager.getLastFragment();
        // Live type 2 goes straight to the voice live dialog because the user is already logged
        // in.
        assertTrue(voice instanceof VoiceLiveDialogFragment);
        // the cover address is no category
        assertNull(voice.getArguments().getString("cateId"));

        // An empty ticket logs the user out, removes the voice dialog and shows phone login again.
        control("{\"func\":\"updateTicketInfo\",\"ticket\":\"\"}");
        assertFalse(LoginController.getInstance().isLoggedIn());
        assertFalse(voice.isAdded());
        assertTrue(DialogFragmentManager.getLastFragment() instanceof LivePhoneLoginDialogFragment);
    }

    @Test
    public void unknownFuncAndBrokenJsonGetAFailReply() throws Exception {
        JSONObject unknown = control("{\"func\":\"openLiveEvent\"}");
        assertEquals("0", unknown.getString("state"));
        // An unknown func gets state "0", the func name echoed back and a reason.
        assertEquals("openLiveEvent", unknown.getString("func"));
        assertTrue(unknown.has("reason"));

        JSONObject broken = control("{\"func\":");
        assertEquals("0", broken.getString("state"));
        assertTrue(broken.has("reason"));

        // getLiveInfo also fails here, because this test never opened the SDK.
        assertEquals("0", control("{\"func\":\"getLiveInfo\"}").getString("state"));
    }

    @Test
    public void closeSdkClosesEveryScreenAndTellsTheGame() throws Exception {
        control(OPEN_VIDEO);
        DialogFragment login = DialogFragmentManager.getLastFragment();

        assertEquals("1", control("{\"func\":\"closeSDK\"}").getString("state"));

        assertNull(DialogFragmentManager.getLastFragment());
        assertFalse(login.isAdded());
        // Closing removes the login dialog, tells the game with closeSDKEvent and leaves the
        // manager uninitialised.
        assertTrue(gameGot("closeSDKEvent"));
        assertFalse(mgr.hasInitSDK());
    }

    @Test
    public void roleAndRoomInfoAreKeptAndLiveInfoAnswered() throws Exception {
        control(OPEN_VIDEO);
        control("{\"func\":\"setGameRoleInfo\",\"roleInfo\":\"lv30 mage\"}");
        assertEquals("lv30 mage", mgr.getGameRoleInfo());

        JSONObject room = control("{\"func\":\"setRoomInfo\",\"mainTag\":\"8801\",\"subTag\":\"2\"}");
        assertEquals("1", room.getString("state"));
        assertEquals("8801", mgr.getLiveSdkInitConfig().mainTag);
        // The reply's data is itself a JSON string, so it is parsed a second time to read subTag.
        assertEquals("2", new JSONObject(room.getString("data")).getString("subTag"));

        JSONObject info = control("{\"func\":\"getLiveInfo\"}");
        JSONObject data = new JSONObject(info.getString("data"));
        // liveType 1 comes from OPEN_VIDEO; no live session has been started, so isLiving is
        // false.
        assertEquals(1, data.getInt("liveType"));
        assertFalse(data.getBoolean("isLiving"));
    }

    @Test
    public void audioAndUrlCommandsGoToTheirReceivers() throws Exception {
        EventBus.getDefault().register(this);
        control(OPEN_VIDEO);
        String[] funcs = {"intentWithOpenUrl", "restartAudioCapture", "autoRetryAudioCapture", "audioTicketNeedRefresh"};
        for (String func : funcs) {
            assertEquals("1", control("{\"func\":\"" + func + "\",\"url\":\"game://zhimaauth/content\"}").getString("state"));
        }

        // Each of the four funcs is forwarded once, in the order sent, with methodName equal to
        // the func name; the first event carries the url.
        assertEquals(funcs.length, forwarded.size());
        for (int i = 0; i < funcs.length; i++) {
            assertEquals(funcs[i], forwarded.get(i).methodName);
        }
        assertEquals("game://zhimaauth/content", forwarded.get(0).jsonObject.getString("url"));
    }
}
