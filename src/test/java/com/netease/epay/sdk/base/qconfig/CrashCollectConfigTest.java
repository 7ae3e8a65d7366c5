/*
 * Seeds the configs that ConfigQuery keeps in shared preferences, then runs SdkConfig.init and
 * checks that the crash collector starts only when the app's package is whitelisted. When it does
 * start, a matching exception on a worker thread should be logged as cared about and passed to the
 * rule's handler. When the package is not whitelisted, the default handler is left as it was.
 */
package com.netease.epay.sdk.base.qconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.netease.epay.brick.rcollect.AppCrashHandlerRule;
import com.netease.epay.sdk.base.core.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashCollectConfigTest {
    @Rule
    public final AppCrashHandlerRule handlers = new AppCrashHandlerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    // The remote configs as an earlier run kept them on the device.
    private void keptConfigs(JSONObject configs) {
        // commit writes synchronously, so the configs are on disk before SdkConfig.init reads
        // them.
        app.getSharedPreferences("epaysdk_qconfig", Context.MODE_PRIVATE).edit()
                .putString("configs", configs.toString()).commit();
    }

    private void keptCrashConfig(String whitelisted) throws Exception {
        // The config turns on Java crash and block collection and lists the exception names the
        // pay business cares about, with no blockThreshold.
        keptConfigs(new JSONObject().put("NEPCrashMangerWhiteListKey", new JSONObject()
                .put("whiteList", new JSONArray().put(whitelisted))
                .put("enableJavaCrash", true).put("enableBlock", true)
                .put("careAbout", new JSONObject().put("pay", new JSONArray().put("ArithmeticException").put("SSLException")))));
    }

    @After
    public void tearDown() {
        // ConfigQuery holds the configs process-wide: leave it empty for the tests after
        keptConfigs(new JSONObject());
        ConfigQuery.getInstance().init(app);
    }

    @Test
    public void sdkStartRunsTheCollectorOnTheRemoteSwitches() throws Exception {
        keptCrashConfig(app.getPackageName());
        SdkConfig.init(app);
        // System.nanoTime() < 0 is false, so the expression divides 1 by 0 and throws
        // ArithmeticException on the pay-worker thread.
        AppCrashHandlerRule.crashOn("pay-worker", () -> System.out.println(1 / (System.nanoTime() < 0 ? 1 : 0)));

        // The exception must still reach the handler the rule recorded, after the collector has
        // seen it.
        assertTrue(handlers.passedOn instanceof ArithmeticException);
        String logged = ShadowLog.getLogsForTag("self_checker").toString();
        assertTrue(logged, logged.contains("dispose info \njava.lang.ArithmeticException"));
        // The log should show that ArithmeticException matched one of the names listed under
        // careAbout.
        assertTrue(logged, logged.contains("found care info \nArithmeticException,"));
        // no blockThreshold in the config: the default one stays
        assertEquals(500, CrashCollectConfig.from(CrashManagerWhiteConfig.query()).getBlockThreshold());
    }

    @Test
    public void notWhitelistedRegistersNothing() throws Exception {
        // Only a different package is whitelisted, so init must not install a handler for this
        // app.
        keptCrashConfig("com.example.other");
        SdkConfig.init(app);
        assertSame(handlers.handler, Thread.getDefaultUncaughtExceptionHandler());
    }
}
