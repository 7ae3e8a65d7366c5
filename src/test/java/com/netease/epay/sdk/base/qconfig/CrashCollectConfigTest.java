package com.netease.epay.sdk.base.qconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.netease.epay.brick.rcollect.RuntimeCollectManager;
import com.netease.epay.sdk.base.core.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashCollectConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler original;
    private Throwable passedOn;
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn = e;

    @Before
    public void setUp() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @After
    public void tearDown() {
        RuntimeCollectManager.getInst().exit();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    // The remote config as an earlier run saved it on the device.
    private void savedCrashConfig(String whitelisted) throws Exception {
        JSONObject crash = new JSONObject("{\"enableJavaCrash\":true,\"enableBlock\":true,"
                + "\"careAbout\":{\"pay\":[\"ArithmeticException\",\"SSLException\"]}}")
                .put("whiteList", new org.json.JSONArray().put(whitelisted));
        app.getSharedPreferences("epaysdk_qconfig", Context.MODE_PRIVATE).edit()
                .putString("configs", new JSONObject().put("NEPCrashMangerWhiteListKey", crash).toString()).commit();
    }

    @Test
    public void sdkStartRunsTheCollectorOnTheRemoteSwitches() throws Exception {
        savedCrashConfig(app.getPackageName());
        SdkConfig.init(app);

        Thread worker = new Thread(() -> System.out.println(1 / (System.nanoTime() < 0 ? 1 : 0)));
        worker.start();
        worker.join();

        assertTrue(passedOn instanceof ArithmeticException);
        String logged = ShadowLog.getLogsForTag("self_checker").toString();
        assertTrue(logged, logged.contains("dispose info \njava.lang.ArithmeticException"));
        assertTrue(logged, logged.contains("found care info \nArithmeticException,"));
        // no blockThreshold in the config: the default one stays
        assertEquals(500, CrashCollectConfig.from(CrashManagerWhiteConfig.query()).getBlockThreshold());
    }

    @Test
    public void notWhitelistedRegistersNothing() throws Exception {
        savedCrashConfig("com.example.other");
        SdkConfig.init(app);
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }
}
