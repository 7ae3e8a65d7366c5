/*
 * Enables network performance monitoring through the remote config, rebuilds the HTTP client and
 * checks that one device_regist call yields exactly one EpayNpm log record with its timings. It
 * also checks that observers focused on that URL are each notified, even when they remove
 * themselves during their own notification.
 */
package com.netease.epay.sdk.base.npm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.HttpClientAccess;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpayNpmTest {
    @Rule
    public final EpayTestSupport support = new EpayTestSupport();

    @Test
    public void eachCallThroughTheClientYieldsOneRecordWithItsTimings() throws Exception {
        // The "*" entry in pkgWhiteList is what the test relies on to turn monitoring on for this
        // app.
        support.server.putConfig("NEPNetPerformanceMonitorConfig", new JSONObject()
                .put("aos", new JSONObject().put("pkgWhiteList", new JSONArray().put("*"))));
        ConfigQuery.getInstance().init(RuntimeEnvironment.getApplication());
        // The config loads asynchronously, and the client is only rebuilt once monitoring reports
        // itself enabled.
        EpayTestSupport.await(() -> NetPerformanceConfig.getInstance().isEnabled(RuntimeEnvironment.getApplication()));
        // The rebuild happens after the config arrives, so the new client is built with monitoring
        // turned on.
        HttpClientAccess.rebuildClient();
        // observers that leave from their own callback
        final List<String> notified = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            HttpClient.getNpmManager().addObserver(new NpmObserver() {
                @Override
                public List<String> focusUrls() {
                    return Collections.singletonList("device_regist");
                }

                @Override
                public void onNpmInfo(NpmInfo npmInfo) {
                    notified.add(npmInfo.url);
                    HttpClient.getNpmManager().removeObserver(this);
                }
            });
        }

        // A one-element array lets the anonymous callback set a flag that the test reads back.
        final boolean[] done = new boolean[1];
        HttpClient.startRequest("device_regist.htm", new JSONObject(), false, null, new AbsNetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject o) {
                done[0] = true;
            }
        });
        // The test waits for both the success callback and the log record, since the record can be
        // written after success.
        EpayTestSupport.await(() -> done[0] && ShadowLog.getLogsForTag("EpayNpm").stream().anyMatch(l -> l.msg.contains("device_regist")));
        assertNotNull(HttpClient.getNpmManager());
        List<JSONObject> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EpayNpm")) {
            JSONObject record = new JSONObject(item.msg);
            // Records are kept only for this URL, so log lines from the config query do not count.
            if (record.getString("url").endsWith("/device_regist.htm")) {
                records.add(record);
            }
        }
        // A single call must produce exactly one record, not a duplicate per observer or per
        // attempt.
        assertEquals(1, records.size());
        JSONObject record = records.get(0);
        assertTrue(record.getLong("callTime") >= 0);
        assertTrue(record.getLong("requestBodyTime") >= 0);
        assertTrue(record.getLong("upwardDataSize") > 0);
        // Both observers are notified once, even though each removes itself from inside onNpmInfo.
        EpayTestSupport.await(() -> notified.size() == 2);
    }
}
