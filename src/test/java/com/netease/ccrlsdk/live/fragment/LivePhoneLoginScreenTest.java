package com.netease.ccrlsdk.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.cc.controller.login.LoginController;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ccserver.LoginService;
import ccserver.NetRig;

/**
 * The phone-login screen opened by openSDK without a login. URS is played by a test double that
 * sends code 246810 and, for it, vouches a token to the CC login stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePhoneLoginScreenTest {

    private final LoginService loginService = new LoginService();
    private final List<String> codeRequests = new ArrayList<>();
    private LivePhoneLoginDialogFragment screen;

    @Before
    public void setUp() throws Exception {
        loginService.install(NetRig.tcp());
        LivePhoneLoginDialogFragment.smsLoginApi = new SmsLoginApi() {
            @Override
            public void requestSmsCode(String mobile, Callback callback) {
                codeRequests.add(mobile);
                callback.onSuccess(null, null);
            }

            @Override
            public void verifySmsCode(String mobile, String code, Callback callback) {
                if ("246810".equals(code)) {
                    loginService.acceptUrsToken(mobile, "token-" + mobile);
                    callback.onSuccess(mobile, "token-" + mobile);
                } else {
                    callback.onError(412, "验证码错误");
                }
            }
        };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CCRecordLiveSDKMgr.getInstance().setContext(game);
        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\",\"liveType\":1,\"gameType\":\"g1\"}");
        NetRig.idleFor(50);
        screen = (LivePhoneLoginDialogFragment) DialogFragmentManager.getLastFragment();
    }

    @After
    public void tearDown() throws Exception {
        LivePhoneLoginDialogFragment.smsLoginApi = null;
        CCRecordLiveSDKMgr.getInstance().getCcSDKController().closeSDK();
        LoginController.getInstance().logout();
        NetRig.idleFor(50);
    }

    private void type(int inputId, String text) {
        ((CustomLoginInputView) screen.getView().findViewById(inputId)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        screen.getView().findViewById(id).performClick();
        NetRig.idleFor(50);
    }

    @Test
    public void codeFromUrsLogsInAndOpensLiveSetting() throws Exception {
        type(R.id.input_phone_number, "13800001111");
        click(R.id.tv_get_sms_code);
        assertEquals("[13800001111]", codeRequests.toString());
        TextView getCode = screen.getView().findViewById(R.id.tv_get_sms_code);
        assertFalse(getCode.isEnabled());

        type(R.id.input_sms_code, "246810");
        click(R.id.btn_phone_login);

        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveSettingDialogFragment);
        assertTrue(LoginController.getInstance().isLoggedIn());
        assertFalse(screen.isAdded());
    }

    @Test
    public void badNumberOrCodeShowsAToastAndStays() throws Exception {
        click(R.id.tv_get_sms_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.input_phone_number, "138000");
        click(R.id.tv_get_sms_code);
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(codeRequests.isEmpty());

        type(R.id.input_phone_number, "13800001111");
        type(R.id.input_sms_code, "111111");
        click(R.id.btn_phone_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        assertFalse(LoginController.getInstance().isLoggedIn());
        assertSame(screen, DialogFragmentManager.getLastFragment());
    }
}
