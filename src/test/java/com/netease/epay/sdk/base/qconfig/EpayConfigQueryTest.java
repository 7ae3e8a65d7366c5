/*
 * Puts three remote configs on the server, lets ConfigQuery fetch them and checks what the crash,
 * account-switch and network-monitor configs then read. A fresh ConfigQuery should still read the
 * crash config after the server is closed, from the copy kept on the device. A second test covers
 * the defaults when there is no config, and a blacklisted SDK version.
 */
package com.netease.epay.sdk.base.qconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.npm.NetPerformanceConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EpayConfigQueryTest {
    @Rule
    public final EpayTestSupport support = new EpayTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theThreeConfigsReadWhatTheServerHoldsAndItIsKeptOnTheDevice() throws Exception {
        // The config whitelists this package, blacklists a different SDK version and sets
        // blockThreshold to 800, which should replace the default.
        support.server.putConfig("NEPCrashMangerWhiteListKey", new JSONObject()
                .put("whiteList", new JSONArray().put(context.getPackageName()))
                .put("sdkVersionBlackList", new JSONArray().put("android7.5.0"))
                .put("careAbout", new JSONObject().put("pay", new JSONArray().put("PayActivity")))
                .put("enableJavaCrash", true).put("enableBlock", true).put("blockThreshold", 800));
        // ursErr code 460 points through "m1" to a message held in ursMsg.
        support.server.putConfig("NEP_SwitchAccount_Config", new JSONObject()
                .put("enableQuickSwitch", false)
                .put("ursMsg", new JSONObject().put("m1", "密码错误"))
                .put("ursErr", new JSONObject().put("460", new JSONObject().put("msg", "m1").put("isAlert", true))));
        support.server.putConfig("NEPNetPerformanceMonitorConfig", new JSONObject()
                .put("aos", new JSONObject().put("pkgWhiteList", new JSONArray().put("*"))));

        ConfigQuery.getInstance().init(context);
        // The crash config turning on is taken as the sign that the query has finished.
        EpayTestSupport.await(() -> CrashManagerWhiteConfig.query().isEnable(context));

        CrashManagerWhiteConfig crash = CrashManagerWhiteConfig.query();
        assertTrue(crash.isEnableJavaCrash());
        // ANR collection was never set in the config, so it stays off.
        assertFalse(crash.isEnableANR());
        assertEquals(800, crash.getBlockThreshold());
        assertEquals(Arrays.asList("PayActivity"), crash.getCareAboutList());
        // careAboutSource gives the business key under which an entry is listed.
        assertEquals("pay", crash.careAboutSource("PayActivity"));

        SwitchAccountConfig switchAccount = SwitchAccountConfig.query();
        assertFalse(switchAccount.isEnableQuickSwitch());
        // The message is resolved through ursMsg, so code 460 yields the text stored for "m1", not
        // the key itself.
        assertEquals("密码错误", switchAccount.getUrsErrByCode("460").msg);
        assertTrue(switchAccount.getUrsErrByCode("460").isAlert);

        assertTrue(NetPerformanceConfig.getInstance().isEnabled(context));

        // a new start reads the kept config even when the server can't be reached
        support.server.close();
        // A new instance rather than the singleton imitates a fresh start; with the server closed,
        // it can only use the kept copy.
        ConfigQuery restarted = new ConfigQuery();
        restarted.init(context);
        CrashManagerWhiteConfig kept = new CrashManagerWhiteConfig();
        restarted.queryCfg("NEPCrashMangerWhiteListKey", kept);
        assertTrue(kept.isEnable(context));
    }

    @Test
    public void withoutConfigCrashIsOffAndQuickSwitchOn() throws Exception {
        CrashManagerWhiteConfig crash = new CrashManagerWhiteConfig();
        // A null json must leave crash reporting off and quick account switching on.
        crash.json(null);
        assertFalse(crash.isEnable(context));
        SwitchAccountConfig switchAccount = new SwitchAccountConfig();
        switchAccount.json(null);
        assertTrue(switchAccount.isEnableQuickSwitch());
        // a blacklisted sdk version turns crash reporting off for a whitelisted package
        crash.json(new JSONObject().put("whiteList", new JSONArray().put(context.getPackageName()))
                .put("sdkVersionBlackList", new JSONArray().put("android7.6.1")));
        assertFalse(crash.isEnable(context));
    }
}
