/*
 * Tests the phone-login dialog that openSDK shows when no one is logged in. setUp points URSdk and
 * the CC login service at the same URS server, opens the SDK from a plain activity, and keeps the
 * topmost fragment as the screen. The type and click helpers act on that screen's inputs, and each
 * click idles 50 ms. One test logs in with the code the URS server recorded. The other walks the
 * toasts for a missing number, a short number and a wrong code.
 */
package com.netease.ccrlsdk.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.cc.controller.login.LoginController;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.loginapi.URSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ccserver.LoginService;
import ccserver.NetRig;
import urs.UrsStandIn;

/**
 * The phone-login screen opened by openSDK without a login, against the URS and CC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePhoneLoginScreenTest {

    /**
     * Static and started only on the first setUp, so later tests reuse the same URS server and its
     * recorded codes.
     */
    private static UrsStandIn urs;
    private LivePhoneLoginDialogFragment screen;

    @Before
    public void setUp() throws Exception {
        if (urs == null) {
            urs = UrsStandIn.start(0);
        }
        // The client SDK and the CC login service are both given urs.address(), so a code the
        // client requests is the one the login checks.
        URSdk.setServerAddress(urs.address());
        LoginService loginService = new LoginService();
        loginService.useUrs(urs.address());
        loginService.install(NetRig.tcp());
        // A bare activity is enough as the game's context; openSDK then puts the login screen on
        // top.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CCRecordLiveSDKMgr.getInstance().setContext(game);
        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\",\"liveType\":1,\"gameType\":\"g1\"}");
        NetRig.idleFor(50);
        // The cast fails at once if openSDK showed any other screen first.
        screen = (LivePhoneLoginDialogFragment) DialogFragmentManager.getLastFragment();
    }

    @After
    public void tearDown() throws Exception {
        CCRecordLiveSDKMgr.getInstance().getCcSDKController().closeSDK();
        LoginController.getInstance().logout();
        NetRig.idleFor(50);
    }

    /**
     * Sets text on the custom input view, not on a plain EditText.
     */
    private void type(int inputId, String text) {
        ((CustomLoginInputView) screen.getView().findViewById(inputId)).setText(text);
    }

    /**
     * The 50 ms idle lets the click's posted work and toasts run before the test checks them.
     */
    private void click(int id) throws InterruptedException {
        screen.getView().findViewById(id).performClick();
        NetRig.idleFor(50);
    }

    @Test
    public void codeFromUrsLogsInAndOpensLiveSetting() throws Exception {
        type(R.id.input_phone_number, "13800001111");
        click(R.id.tv_get_sms_code);
        NetRig.await(() -> urs.lastSms("13800001111") != null);
        TextView getCode = screen.getView().findViewById(R.id.tv_get_sms_code);
        // After sending, the button counts down with text ending in "s后重新获取" and stays disabled
        // during the countdown.
        NetRig.await(() -> getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isEnabled());

        // The code typed is the one URS recorded for this number, so a correct login is expected.
        type(R.id.input_sms_code, urs.lastSms("13800001111"));
        click(R.id.btn_phone_login);

        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveSettingDialogFragment);
        assertTrue(LoginController.getInstance().isLoggedIn());
        assertFalse(screen.isAdded());
    }

    @Test
    public void badNumberOrCodeShowsAToastAndStays() throws Exception {
        // With an empty number, the click only shows the "请输入手机号" toast.
        click(R.id.tv_get_sms_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.input_phone_number, "138000");
        click(R.id.tv_get_sms_code);
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        // A 6-digit number fails the 11-digit check before any request, so URS records no code for
        // it.
        assertNull(urs.lastSms("138000"));

        type(R.id.input_phone_number, "13900002222");
        click(R.id.tv_get_sms_code);
        NetRig.await(() -> urs.lastSms("13900002222") != null);
        // Picks a code sure to differ from the sent one: if the sent code is "000000", "111111" is
        // typed; otherwise "000000".
        type(R.id.input_sms_code, urs.lastSms("13900002222").equals("000000") ? "111111" : "000000");
        click(R.id.btn_phone_login);
        NetRig.await(() -> "wrong sms code".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(LoginController.getInstance().isLoggedIn());
        // A wrong code leaves the user logged out and the same screen instance on top.
        assertSame(screen, DialogFragmentManager.getLastFragment());
    }
}
