/*
 * Drives ZhimaAuthActivity under Robolectric through the real-name steps: phone binding, contract
 * signing, identity fill-in, the face check and its result screens. It runs against the
 * CCGameServer from NetRig with ZhimaCertifyService installed. Each test logs in with its own uid,
 * and setUp resets the local phone, agreement and real-name config, so the activity chooses its
 * first fragment from that state. The helpers find the visible fragment by its class's simple-name
 * tag, act on its views and idle the main looper so posted work runs before the next check, while
 * NetRig.await waits for what arrives asynchronously. faceCheck and returnFromFacePage leave for
 * the face page and come back through the SDK's intentWithOpenUrl call, which relaunches the
 * activity.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ccserver.CCGameServer;
import ccserver.CCWebServer;
import ccserver.NetRig;
import ccserver.ZhimaCertifyService;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JsonCallback;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.interceptor.Interceptor;
import com.netease.ccrlsdk.live.interceptor.LivePermissionInterceptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The real-name flow as a new anchor goes through it, against the TCP and web stand-ins and the
 * face-check stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthFlowTest {

    /**
     * Identity number whose face check ends on the success screen; it also fills the wallet data
     * in the wallet tests.
     */
    private static final String GOOD_ID = "11010519491231002X";
    /**
     * Identity number whose face check ends on the failed-result screen.
     */
    private static final String BAD_CHECK_DIGIT_ID = "110105194912310021";
    /**
     * Static, so it keeps counting across tests: the first test logs in as 31000, the next as
     * 31001. Server-side data such as bound mobiles and verify codes is therefore not shared
     * between tests.
     */
    private static int nextUid = 31000;

    private CCGameServer server;
    private int uid;
    private ActivityController<ZhimaAuthActivity> controller;
    private ZhimaAuthActivity activity;

    @Before
    public void setUp() throws Exception {
        // Installs the certify service on the TCP server before login, so the face-check requests
        // of this test find it.
        server = NetRig.tcp();
        ZhimaCertifyService.install(server);
        uid = nextUid++;
        NetRig.loginAs(uid);
        // With no bound phone and no signed agreement, the activity opens on the bind-phone step
        // unless a test sets these flags first.
        UserConfig.setRealBindPhone(false);
        AppConfig.setSignedForSignAgreement(false);
        RealNameConfig.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Lets replies still on their way reach the main thread: a main-thread EventBus delivery
        // dropped with the looper at the end of a test would hold up those of the next tests.
        NetRig.idleFor(300);
        // Null when the test never opened the activity or already destroyed it itself, as the
        // leave-early sign test does.
        if (controller != null) {
            controller.destroy();
        }
    }

    private void open() {
        open(null);
    }

    private void open(Intent intent) {
        // setup() takes the activity to resumed; idling then runs the fragment transactions it
        // posted, so shown() can find the first step.
        controller = Robolectric.buildActivity(ZhimaAuthActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the fragment up by its class's simple name as tag. A fragment that is added but hidden
     * behind a later step counts as not shown and yields null.
     */
    private <T extends Fragment> T shown(Class<T> cls) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(cls.getSimpleName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden() ? cls.cast(fragment) : null;
    }

    private void awaitShown(final Class<? extends Fragment> cls) throws Exception {
        NetRig.await(() -> shown(cls) != null);
    }

    private View view(Class<? extends Fragment> cls, int id) {
        // Precondition: the fragment must be shown, otherwise shown() returns null and this
        // throws.
        return shown(cls).getView().findViewById(id);
    }

    private void type(Class<? extends Fragment> cls, int id, String text) {
        ((EditText) view(cls, id)).setText(text);
    }

    private void click(Class<? extends Fragment> cls, int id) {
        View view = view(cls, id);
        // performClick fires the listener even on a disabled view, so the assertion stops the test
        // from tapping what a user could not.
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitToast(int resId) throws Exception {
        // Resolves the resource to its text and waits until the latest toast carries exactly that
        // text.
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        NetRig.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills name and id, starts the face check and comes back through the game's open-url call. */
    private void faceCheck(String name, String id) throws Exception {
        awaitShown(AuthFillInfoFragment.class);
        type(AuthFillInfoFragment.class, R.id.et_real_name, name);
        type(AuthFillInfoFragment.class, R.id.et_identity_info, id);
        click(AuthFillInfoFragment.class, R.id.tv_auth_next_step);
        returnFromFacePage();
    }

    /** The face page hands the return URL to the game, which gives it to the SDK (intentWithOpenUrl). */
    private void returnFromFacePage() throws Exception {
        // The face step starts a VIEW intent whose data holds biz_no; the verifying screen must be
        // showing while the anchor is away.
        NetRig.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent facePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facePage.getAction());
        assertTrue(facePage.getDataString().contains("biz_no="));
        assertNotNull(shown(AuthResultVerifyingFragment.class));
        // Hands the face page's URL back the way the game would; the SDK then starts
        // ZhimaAuthActivity again. newIntent delivers that start to the running activity instead
        // of building a new one.
        CCRecordLiveSDKMgr.getInstance().controllSDK(new JSONObject().put("func", "intentWithOpenUrl")
                .put("url", facePage.getDataString()).toString());
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), reopen.getComponent().getClassName());
        controller.newIntent(reopen);
    }

    @Test
    public void bindPhoneRejectsWrongCodeThenMovesToSigning() throws Exception {
        // The live chain of an unsigned anchor opens the flow.
        final String[] tip = new String[1];
        // With setUp's unsigned state the interceptor fails with a tip and starts the auth
        // activity from the application context; that started intent is what opens the flow.
        new LivePermissionInterceptor().intercept(new Interceptor.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String failTip, boolean showTip, boolean canRetry) {
                tip[0] = failTip;
            }
        });
        assertNotNull(tip[0]);
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(shown(AuthBindPhoneFragment.class));
        // Builds an 11-digit mobile from the uid: uid 31000 gives 10031000 and so "13810031000",
        // different for every test.
        String mobile = "138" + (10000000 + uid);
        type(AuthBindPhoneFragment.class, R.id.et_phone_number, mobile);
        click(AuthBindPhoneFragment.class, R.id.tv_get_validate_code);
        // Waits for both the server to hold a code for this mobile and the get-code button to be
        // disabled by its countdown.
        NetRig.await(() -> server.realName.verifyCode(mobile) != null
                && !view(AuthBindPhoneFragment.class, R.id.tv_get_validate_code).isEnabled());
        String code = server.realName.verifyCode(mobile);

        // Any code other than the real one: "1111" when the server issued "0000", otherwise
        // "0000".
        type(AuthBindPhoneFragment.class, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
        click(AuthBindPhoneFragment.class, R.id.tv_auth_next_step);
        awaitToast(R.string.ccrlsdk_bind_phone_error_1);
        assertNotNull(shown(AuthBindPhoneFragment.class));

        type(AuthBindPhoneFragment.class, R.id.et_verify_code, code);
        click(AuthBindPhoneFragment.class, R.id.tv_auth_next_step);
        awaitShown(AuthSignAgreementFragment.class);
        // A correct code binds the phone both locally and on the server.
        assertEquals(mobile, UserConfig.getBindPhone());
        assertTrue(UserConfig.getRealBindPhone());
        assertEquals(mobile, server.realName.boundMobile(uid));
    }

    @Test
    public void verifyCodeErrorsToastAndCountdownEndsDisposed() throws Exception {
        open();
        // This number makes the get-code request end in the error_1 toast.
        type(AuthBindPhoneFragment.class, R.id.et_phone_number, "23800138000");
        click(AuthBindPhoneFragment.class, R.id.tv_get_validate_code);
        awaitToast(R.string.ccrlsdk_get_verify_code_error_1);

        // A short countdown runs to its end: the observer is disposed and the button comes back.
        AuthBindPhoneFragment fragment = shown(AuthBindPhoneFragment.class);
        // Feeds a one-second countdown reply straight into the fragment's event handler, without
        // the server.
        JSONObject reply = new JSONObject().put("rcode", 0).put("countdown", 1);
        fragment.onEvent(new AuthEvent(AuthEvent.TYPE_VERIFY_CODE, JsonModel.parseObject(reply, VerifyCodeInfo.class)));
        TextView getCode = (TextView) view(AuthBindPhoneFragment.class, R.id.tv_get_validate_code);
        // The button turns disabled once the countdown starts; after the observer is disposed it
        // must be enabled again with its original text.
        NetRig.await(() -> !getCode.isEnabled());
        NetRig.await(() -> fragment.countDownObserver.isDisposed());
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getString(R.string.ccrlsdk_login_phone_get_validate_code), getCode.getText().toString());
    }

    @Test
    public void signingNeedsTheBoxCheckedThenMovesToFillInfo() throws Exception {
        CCWebServer web = NetRig.web();
        // Only the web server is needed for the contract page; the phone is marked bound so the
        // flow opens on signing.
        web.publishContract("<p>主播协议</p>");
        UserConfig.setRealBindPhone(true);
        open();
        awaitShown(AuthSignAgreementFragment.class);
        final AuthSignAgreementFragment fragment = shown(AuthSignAgreementFragment.class);
        // Waits until the fragment tags the next button TRUE; the test taps it only after that.
        NetRig.await(() -> Boolean.TRUE.equals(view(AuthSignAgreementFragment.class, R.id.tv_auth_next_step).getTag()));

        // Tapped directly, without the enabled check or idling: with the box unchecked the tip
        // dialog opens and the step stays.
        view(AuthSignAgreementFragment.class, R.id.tv_auth_next_step).performClick();
        assertTrue(fragment.tipDialog.isShowing());
        assertNotNull(shown(AuthSignAgreementFragment.class));

        click(AuthSignAgreementFragment.class, R.id.img_zhima_sign_agreement_check);
        // Checking the box clears the fragment's tip dialog reference.
        assertNull(fragment.tipDialog);
        // Lets main-thread work delayed by up to a second run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(AuthSignAgreementFragment.class, R.id.tv_auth_next_step);
        awaitShown(AuthFillInfoFragment.class);
        // Passing the signing step sets both agreement flags.
        assertTrue(AppConfig.getSignedForSignAgreement());
        assertTrue(AppConfig.getCanLiveForSignAgreement());
    }

    @Test
    public void signReplyAfterTheAnchorLeftIsDropped() throws Exception {
        NetRig.web();
        // signed on another device, so the server answers SIGNED with its reason
        final JSONObject[] signed = new JSONObject[1];
        // Asks for the sign info first and waits for the reply, so the server's state is settled
        // before the flow opens.
        RealNameAuth.requestSignInfo(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                signed[0] = data;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        NetRig.await(() -> signed[0] != null);
        UserConfig.setRealBindPhone(true);
        open();
        awaitShown(AuthSignAgreementFragment.class);
        NetRig.await(() -> Boolean.TRUE.equals(view(AuthSignAgreementFragment.class, R.id.tv_auth_next_step).getTag()));
        click(AuthSignAgreementFragment.class, R.id.img_zhima_sign_agreement_check);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the anchor taps next and leaves before the reply is in
        view(AuthSignAgreementFragment.class, R.id.tv_auth_next_step).performClick();
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        // Gives a late reply time to arrive; no toast may appear for a screen that is gone.
        NetRig.idleFor(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fillInfoChecksTheIdThenAPassingFaceCheckLeadsBackToLive() throws Exception {
        UserConfig.setRealBindPhone(true);
        AppConfig.setSignedForSignAgreement(true);
        open();
        awaitShown(AuthFillInfoFragment.class);
        type(AuthFillInfoFragment.class, R.id.et_real_name, "张三");
        // A 15-digit id enables the button; a malformed 18-character one is refused with a toast.
        type(AuthFillInfoFragment.class, R.id.et_identity_info, "110105491231002");
        // Only the button state is checked here; the 15-digit id is not submitted.
        assertTrue(view(AuthFillInfoFragment.class, R.id.tv_auth_next_step).isEnabled());
        type(AuthFillInfoFragment.class, R.id.et_identity_info, "1101051949123100XX");
        click(AuthFillInfoFragment.class, R.id.tv_auth_next_step);
        awaitToast(R.string.ccrlsdk_rna_id_card_not_validate_toast);
        // Filters on this test's uid, so only this anchor's certify requests count; none may have
        // been sent for the refused id.
        assertTrue(server.received().stream()
                .noneMatch(r -> r.cid == ZhimaCertifyService.CID_CERTIFY && r.body.optInt("uid") == uid));

        faceCheck("张三", GOOD_ID);
        awaitShown(AuthResultSuccessfulFragment.class);
        // The test waits for the success screen and also for the stored auth status to become 2.
        NetRig.await(() -> RealNameConfig.getAuthStatus() == 2);
        click(AuthResultSuccessfulFragment.class, R.id.tv_start_open_live);
        // Starting the live from the success screen finishes the auth activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFaceCheckOffersRefillAndRetryUntilTooMany() throws Exception {
        UserConfig.setRealBindPhone(true);
        AppConfig.setSignedForSignAgreement(true);
        open();
        faceCheck("李四", BAD_CHECK_DIGIT_ID);
        awaitShown(AuthResultFailedFragment.class);

        // Refill goes back to the form, and the second face check fails the same way.
        click(AuthResultFailedFragment.class, R.id.tv_refill_in);
        awaitShown(AuthFillInfoFragment.class);
        faceCheck("李四", BAD_CHECK_DIGIT_ID);
        awaitShown(AuthResultFailedFragment.class);

        // The retry re-sends what was filled in; the third failure uses up the tries.
        click(AuthResultFailedFragment.class, R.id.tv_start_face_detect);
        returnFromFacePage();
        awaitShown(AuthResultFaceDetectTooMuch.class);
        // Returning home from the too-many screen finishes the activity.
        click(AuthResultFaceDetectTooMuch.class, R.id.tv_auth_return_home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usableWalletRealNameSyncsAndEndsLoading() throws Exception {
        UserConfig.setRealBindPhone(true);
        AppConfig.setSignedForSignAgreement(true);
        // The wallet data is put both on the server and in local config; the local copy marks it
        // usable.
        server.realName.putWallet(uid, "王小明", GOOD_ID);
        RealNameConfig.setAuthWalletData(new JSONObject().put("name", "王小明").put("id_num", GOOD_ID)
                .put("usable", true).toString());
        open();
        awaitShown(AuthFillInfoFragment.class);
        assertEquals(View.VISIBLE, view(AuthFillInfoFragment.class, R.id.layout_waller_real_name).getVisibility());
        // The wallet name is shown masked: 王小明 becomes **明.
        assertEquals("**明", ((TextView) view(AuthFillInfoFragment.class, R.id.tv_wallet_real_name)).getText().toString());

        click(AuthFillInfoFragment.class, R.id.tv_use_wallet_info);
        awaitShown(AuthResultSuccessfulFragment.class);
        NetRig.await(() -> RealNameConfig.getAuthStatus() == 2);
        // Using the wallet data ends on the success screen with the loading dialog no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void walletRealNameNotUsableGetsTheManualForm() throws Exception {
        UserConfig.setRealBindPhone(true);
        AppConfig.setSignedForSignAgreement(true);
        // The same wallet data marked not usable hides the wallet layout and shows the manual form
        // instead.
        RealNameConfig.setAuthWalletData(new JSONObject().put("name", "王小明").put("id_num", GOOD_ID)
                .put("usable", false).toString());
        open();
        awaitShown(AuthFillInfoFragment.class);
        assertEquals(View.VISIBLE, view(AuthFillInfoFragment.class, R.id.layout_fill_real_name).getVisibility());
        assertEquals(View.GONE, view(AuthFillInfoFragment.class, R.id.layout_waller_real_name).getVisibility());
        type(AuthFillInfoFragment.class, R.id.et_real_name, "王小明");
        type(AuthFillInfoFragment.class, R.id.et_identity_info, GOOD_ID);
        // Filling the form by hand enables the next button.
        assertTrue(view(AuthFillInfoFragment.class, R.id.tv_auth_next_step).isEnabled());
    }
}
