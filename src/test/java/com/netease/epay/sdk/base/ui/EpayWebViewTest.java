/*
 * Exercises the SDK's web page screen and its entrance screen under Robolectric. Each test either
 * launches WebViewActivity from a plain FragmentActivity host and builds the started intent into a
 * real activity, or builds the activity straight from a hand-made intent. The main looper is idled
 * after each step so that posted work runs before the assertions. The JavaScript bridge is driven
 * by reflection on the object registered under the bridge name, and its answers are read back from
 * the last script the WebView evaluated. Business results reported through EpayTestSupport are
 * checked by index, in the order they arrive.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class EpayWebViewTest {
    @Rule
    public final EpayTestSupport support = new EpayTestSupport();

    /**
     * Robolectric's main looper does not run posted tasks by itself, so fragment transactions,
     * dialogs and bridge replies only take effect after this drains the queue.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JUnit builds a new test instance for each test, so every test gets its own created and
     * resumed host and its own queue of started activities.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Runs what WebViewActivity.launch* started from the host screen. */
    private WebViewActivity open(Runnable launch) {
        // The runnable must call startActivity on the host; getNextStartedActivity then takes that
        // intent off the host's queue, so each open call consumes exactly one launch.
        launch.run();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup drives the activity through create, start and resume, and the idle that follows
        // lets its fragment be committed before page() looks it up.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static WebViewFragment page(WebViewActivity activity) {
        // Returns whatever fragment the activity placed in its container; the cast throws
        // ClassCastException if a fragment of another type sits there.
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.epaysdk_fragment_container);
    }

    /** Sends a command the way a page does: window.epaysdk.send(json). */
    private static JSONObject callBridge(WebView webView, String request) throws Exception {
        // The object registered under JS_BRIDGE_NAME is called like a page would call it;
        // setAccessible allows the call even when the bridge class itself is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface(WebViewFragment.JS_BRIDGE_NAME);
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, request);
        idle();
        // The reply is evaluated as a callback call such as cb({"code":0}); taking the text
        // between the first '(' and the last ')' yields {"code":0}, and parentheses inside the
        // JSON survive because only the outermost pair is cut.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void opensAUrlWithTheTitleFlagsOrPostsFormData() {
        // The four-argument launch loads the given address unchanged, as the next assertion shows.
        WebViewActivity byUrl = open(() -> WebViewActivity.launch(host, "http://127.0.0.1/help", false, true));
        WebView webView = page(byUrl).getWebView();
        assertEquals("http://127.0.0.1/help", shadowOf(webView).getLastLoadedUrl());
        // isNeedTitle false hides the title bar
        assertEquals(View.GONE, ((android.view.ViewGroup) webView.getParent()).getChildAt(0).getVisibility());

        // The form variant hands the markup to loadDataWithBaseURL instead of loading a URL, so
        // the check reads the recorded data, not a loaded URL.
        WebViewActivity byForm = open(() -> WebViewActivity.launchForFormData(host,
                "<form method=\"post\"></form>", "添加银行卡", null));
        assertEquals("<form method=\"post\"></form>", shadowOf(page(byForm).getWebView()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void emptyUrlShowsAMessageThenFinishesWithItsExitCode() {
        support.startBusiness("pay");
        // No "url" extra is given, which is what sends the activity down its empty-address path;
        // the two shutdown extras carry the code and message reported when it closes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("epaysdk_shutdown_after_web_page_code", "FC0302")
                .putExtra("epaysdk_shutdown_after_web_page_desc", "页面关闭");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle();
        DialogFragment message = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("error_url");
        assertNotNull(message);
        // The last event recorded by PacManHelper must be the empty-address one, so it is logged
        // while the message is shown.
        assertEquals("WebViewOpenEmptyUrl", PacManHelper.getEaten().get(PacManHelper.getEaten().size() - 1).action);
        // Dismissing the message is what finishes the activity.
        message.dismiss();
        idle();
        assertTrue(controller.get().isFinishing());
        // The result is only reported once the activity is destroyed, so the result assertions
        // come after the destroy.
        controller.pause().stop().destroy();
        assertEquals("FC0302", support.results.get(0).code);
        assertEquals("页面关闭", support.results.get(0).msg);
    }

    @Test
    public void rotationKeepsTheFlowAndOnlyTheCloseEndsIt() {
        support.startBusiness("pay");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/help")
                .putExtra("epaysdk_shutdown_after_web_page_code", "FC0302");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle();
        // recreate destroys and rebuilds the activity as a rotation would; the empty results show
        // that this destroy reports nothing, while the final destroy does.
        controller.recreate();
        idle();
        assertTrue(support.results.isEmpty());
        controller.pause().stop().destroy();
        assertEquals("FC0302", support.results.get(0).code);
    }

    @Test
    public void bridgeAnswersDeviceInfoAndOpensTheOuterAppOrItsBackupUrl() throws Exception {
        // Set before launch so that the bridge can return it as deviceUUID.
        BaseData.deviceId = "dev-1";
        WebViewActivity activity = open(() -> WebViewActivity.launch(host, "http://127.0.0.1/page"));
        WebView webView = page(activity).getWebView();

        JSONObject info = callBridge(webView, "{\"command\":\"getDeviceInfo\",\"callbackId\":\"c1\"}");
        assertEquals(0, info.getInt("code"));
        assertEquals("c1", info.getString("callbackId"));
        assertEquals("7.6.1", info.getJSONObject("result").getString("sdkVersion"));
        assertEquals("dev-1", info.getJSONObject("result").getString("deviceUUID"));

        String open = "{\"command\":\"openOuterAPP\",\"callbackId\":\"c2\",\"params\":{\"packageName\":\"com.example.shop\","
                + "\"openURL\":\"shop://home\",\"backupURL\":\"http://127.0.0.1/shop\"}}";
        // An activity is registered for both the app URI and the backup URI, so either could be
        // started; whether the package is installed is all that decides between them.
        for (String uri : new String[]{"shop://home", "http://127.0.0.1/shop"}) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = "com.example.viewer";
            resolve.activityInfo.name = "Viewer";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), resolve);
        }
        // not installed: the backup URL
        assertEquals(0, callBridge(webView, open).getInt("code"));
        assertEquals("http://127.0.0.1/shop", shadowOf(activity).getNextStartedActivity().getDataString());
        // installed: the app's own URL
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shadowOf(activity.getPackageManager()).installPackage(shop);
        assertEquals(0, callBridge(webView, open).getInt("code"));
        assertEquals("shop://home", shadowOf(activity).getNextStartedActivity().getDataString());
        // neither usable: answered as a failure, nothing opened
        String none = "{\"command\":\"openOuterAPP\",\"callbackId\":\"c3\",\"params\":{\"packageName\":\"com.example.none\"}}";
        // Without openURL or backupURL and with the package absent, the command answers code -1
        // and starts nothing.
        assertEquals(-1, callBridge(webView, none).getInt("code"));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        // A command the bridge does not handle is also answered with code -1.
        assertEquals(-1, callBridge(webView, "{\"command\":\"pay\",\"callbackId\":\"c4\"}").getInt("code"));
    }

    @Test
    public void entranceRunsTheNamedActionForTheNamedController() {
        support.startBusiness("pay");
        // The entrance is given a controller name, the class name of the action to run, and a biz
        // id that the activity exposes through bizId().
        CommonEntranceActivity.start(host, "pay", DeviceRegistPreCheckAction.class.getName(), "biz-1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommonEntranceActivity activity = Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
        assertEquals("biz-1", activity.bizId());
        // The action reports its result asynchronously, so the test waits for the first result
        // before checking it.
        EpayTestSupport.await(() -> !support.results.isEmpty());
        assertEquals("000000", support.results.get(0).code);
        // The action's work is visible on the server, which now knows this device id.
        assertTrue(support.server.devices().containsKey(BaseData.deviceId));
        assertTrue(activity.isFinishing());

        support.startBusiness("pay");
        // The action class cannot be loaded, so FC0302 is reported during setup and the activity
        // finishes; the last assertion shows that no further result follows.
        CommonEntranceActivity.start(host, "pay", "com.example.NoSuchAction", "biz-2");
        intent = shadowOf(host).getNextStartedActivity();
        CommonEntranceActivity failed = Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
        assertEquals("FC0302", support.results.get(1).code);
        assertTrue(failed.isFinishing());
        assertFalse(support.results.size() > 2);
    }
}
