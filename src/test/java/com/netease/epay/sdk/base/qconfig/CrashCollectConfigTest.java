package com.netease.epay.sdk.base.qconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.epay.brick.rcollect.IConfig;
import com.netease.epay.brick.rcollect.RuntimeCollectManager;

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

    @Test
    public void remoteSwitchesAndCareListDriveTheCollector() throws Exception {
        CrashManagerWhiteConfig white = new CrashManagerWhiteConfig();
        white.json(new JSONObject("{\"enableJavaCrash\":true,\"enableBlock\":false,"
                + "\"careAbout\":{\"pay\":[\"ArithmeticException\",\"SSLException\"]}}"));
        IConfig config = CrashCollectConfig.from(white);
        assertFalse(config.isBlockEnable());
        assertEquals(500, config.getBlockThreshold());

        RuntimeCollectManager.getInst().init(config);
        RuntimeCollectManager.getInst().enter(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(() -> System.out.println(1 / (System.nanoTime() < 0 ? 1 : 0)));
        worker.start();
        worker.join();

        assertTrue(passedOn instanceof ArithmeticException);
        String logged = ShadowLog.getLogsForTag("self_checker").toString();
        assertTrue(logged, logged.contains("dispose info \njava.lang.ArithmeticException"));
        assertTrue(logged, logged.contains("found care info \nArithmeticException,"));
    }

    @Test
    public void notWhitelistedRegistersNothing() {
        CrashCollectConfig.enter(RuntimeEnvironment.getApplication());
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }
}
