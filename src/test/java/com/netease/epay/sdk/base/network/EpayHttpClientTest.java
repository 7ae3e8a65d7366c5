/*
 * Drives HttpClient.startRequest against the EpayServer and checks how each kind of answer reaches
 * an AbsNetCallback. The cases are a typed success, a plain failure shown as a toast,
 * suggest-action dialogs, a risk code that ends the business, a bad answer signature, a non-JSON
 * body and an unreachable server. Two small callbacks record results: Recorder lets AbsNetCallback
 * do its default failure handling, and OwnFailure claims the failure so that its retcode can be
 * read.
 */
package com.netease.epay.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.DeviceRegistResult;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EpayHttpClientTest {
    @Rule
    public final EpayTestSupport support = new EpayTestSupport();

    @Before
    public void setUp() {
        // Clearing the shared client makes the next request build it again for this test's server.
        HttpClient.okHttpClient = null;
    }

    /** Records what HttpClient dispatches; leaves failure handling to AbsNetCallback. */
    private static class Recorder<T> extends AbsNetCallback<T> {
        final AtomicReference<T> result = new AtomicReference<>();
        volatile boolean arrived;
        volatile String riskCode;

        @Override
        public void onResponseArrived() {
            arrived = true;
        }

        @Override
        public void success(FragmentActivity activity, T t) {
            result.set(t);
        }

        @Override
        public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
            riskCode = response.retcode;
            // The super call keeps the default risk handling, which riskCodeEndsTheBusiness
            // expects to end the registered business.
            super.onRiskBlock(activity, response);
        }
    }

    /** Keeps the failure to itself (parseFailureBySelf) so its code can be checked. */
    private static class OwnFailure extends AbsNetCallback<JSONObject> {
        volatile NewBaseResponse failure;

        @Override
        public void success(FragmentActivity activity, JSONObject o) {
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            failure = response;
            return true;
        }
    }

    @Test
    public void successWithoutSessionParsesTheCallbacksType() {
        // The empty braces create an anonymous subclass, so the DeviceRegistResult type argument
        // stays in its generic superclass, where the response type can be read at run time.
        Recorder<DeviceRegistResult> cb = new Recorder<DeviceRegistResult>() {
        };
        HttpClient.startRequest("device_regist.htm", new JSONObject(), false, null, cb);
        EpayTestSupport.await(() -> cb.result.get() != null);
        assertTrue(cb.arrived);
        // The parsed deviceId must be one the server has registered, which shows the body was
        // parsed into the callback's type.
        assertTrue(support.server.devices().containsKey(cb.result.get().deviceId));
    }

    @Test
    public void failureCodeToastsRetdesc() {
        support.server.answer("query_pay.htm", req -> new JSONObject().put("operationResp", "100001").put("detailMsg", "订单未支付"));
        Recorder<JSONObject> cb = new Recorder<>();
        HttpClient.startRequest("query_pay.htm", new JSONObject(), false, null, cb);
        EpayTestSupport.await(() -> cb.arrived);
        // A failure code never reaches success, and the toast shows the answer's detailMsg.
        assertNull(cb.result.get());
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestActionsShowOneButtonEachAndCloseToastsEveryTime() throws Exception {
        JSONArray actions = new JSONArray()
                .put(new JSONObject().put("buttonText", "知道了").put("actionType", "close"))
                .put(new JSONObject().put("buttonText", "去看看").put("actionType", "url").put("actionUrl", "http://127.0.0.1/help"));
        support.server.answer("query_pay.htm", req -> new JSONObject().put("operationResp", "100002")
                .put("detailMsg", "余额不足").put("suggestActions", actions));
        // An activity is passed this time, because the suggest-action dialog needs a fragment
        // manager to show in.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder<JSONObject> cb = new Recorder<>();
        // Two rounds on the same callback check that the dialog appears, and closes without a
        // toast, every time and not only once.
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            HttpClient.startRequest("query_pay.htm", new JSONObject(), false, activity, cb);
            EpayTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SuggestActionFragment") != null);
            SuggestActionFragment dialog = (SuggestActionFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("SuggestActionFragment");
            LinearLayout buttons = dialog.getView().findViewById(R.id.btnContainer);
            assertEquals(2, buttons.getChildCount());
            // With suggest actions present, the failure is shown as the dialog rather than as a
            // toast.
            assertEquals(0, ShadowToast.shownToastCount());
            // The first button carries the close action, so clicking it should remove the dialog.
            buttons.getChildAt(0).performClick();
            EpayTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SuggestActionFragment") == null);
        }
        // closing the dialog does not toast; a later plain failure on the same callback still does
        support.server.answer("query_pay.htm", req -> new JSONObject().put("operationResp", "100001").put("detailMsg", "订单未支付"));
        HttpClient.startRequest("query_pay.htm", new JSONObject(), false, activity, cb);
        // After the dialogs, a failure without suggest actions must fall back to a toast on the
        // same callback.
        EpayTestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void riskCodeEndsTheBusiness() {
        support.startBusiness("pay");
        support.server.answer("query_pay.htm", req -> new JSONObject().put("operationResp", "060001").put("detailMsg", "风控拦截"));
        Recorder<JSONObject> cb = new Recorder<>();
        HttpClient.startRequest("query_pay.htm", new JSONObject(), false, null, cb);
        // results fills only once the risk handling has ended the business registered as "pay".
        EpayTestSupport.await(() -> !support.results.isEmpty());
        assertEquals("060001", cb.riskCode);
        assertEquals("060001", support.results.get(0).code);
        assertEquals("风控拦截", support.results.get(0).msg);
    }

    @Test
    public void badAnswerSignGivesFC0006() {
        // Once the server signs its answers wrongly, the client should reject the answer with
        // FC0006 even though the server did the work.
        support.server.signWrongly(true);
        OwnFailure cb = new OwnFailure();
        HttpClient.startRequest("device_regist.htm", new JSONObject(), false, null, cb);
        EpayTestSupport.await(() -> cb.failure != null);
        assertEquals("FC0006", cb.failure.retcode);
        // Exactly one device is registered, so the request did reach the server and only the
        // answer was refused.
        assertTrue(support.server.devices().size() == 1);
    }

    @Test
    public void nonJsonAnswerGivesFC0004AndNoServerGivesFC0002() {
        support.server.answerRaw("query_pay.htm", "<html>busy</html>");
        OwnFailure cb = new OwnFailure();
        HttpClient.startRequest("query_pay.htm", new JSONObject(), false, null, cb);
        EpayTestSupport.await(() -> cb.failure != null);
        assertEquals("FC0004", cb.failure.retcode);

        // Closing the server makes the next request fail to connect, and that failure should come
        // back as FC0002 with a non-empty description.
        support.server.close();
        OwnFailure down = new OwnFailure();
        HttpClient.startRequest("query_pay.htm", new JSONObject(), false, null, down);
        EpayTestSupport.await(() -> down.failure != null);
        assertEquals("FC0002", down.failure.retcode);
        assertFalse(down.failure.retdesc.isEmpty());
    }
}
