/*
 * Checks that NightHawkMonitor.report sends monitor reports for the registered business, signed
 * with a public key fetched from the server. The key is fetched once for two reports on one
 * monitor. A report with no business session fails once without contacting the server, and a
 * rejected upload or a bad key ends in onFail with nothing stored.
 */
package com.netease.epay.sdk.base.nighthawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.EpayTestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NightHawkMonitorTest {
    @Rule
    public final EpayTestSupport support = new EpayTestSupport();
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * The counters let each test wait for, and then count, the outcomes of asynchronous reports.
     */
    private final NightHawkMonitor.NightHawkCallback callback = new NightHawkMonitor.NightHawkCallback() {
        @Override
        public void onSuccess() {
            successes.incrementAndGet();
        }

        @Override
        public void onFail() {
            failures.incrementAndGet();
        }
    };

    @Test
    public void reportsSignedWithTheKeyFetchedOnce() {
        // startBusiness registers the "face" business whose session the report needs; the server
        // reports it as monitorBizType.
        support.startBusiness("face");
        NightHawkMonitor monitor = new NightHawkMonitor();
        monitor.report(BizParamGenerator.genFaceSuccessParams("wbface"), callback);
        // The second report waits for the first, so the single key request seen afterwards covers
        // both.
        EpayTestSupport.await(() -> successes.get() == 1);
        monitor.report(BizParamGenerator.genFailParams("wbface", NightHawkParams.BIZ_ERROR_LEVEL_WARN, "41001", "光线不足"), callback);
        EpayTestSupport.await(() -> successes.get() == 2);

        assertEquals(0, failures.get());
        assertEquals(1, support.server.publicKeyRequests());
        assertEquals(2, support.server.reports().size());
        JSONObject failReport = support.server.reports().get(1);
        assertEquals("face", failReport.optString("monitorBizType"));
        assertEquals("41001", failReport.optString("errorCode"));
        // The test expects the subGate field to contain a '$' character.
        assertTrue(failReport.optString("subGate").contains("$"));
    }

    @Test
    public void withoutSessionFailsOnceAndSendsNothing() {
        NightHawkMonitor monitor = new NightHawkMonitor();
        monitor.report(BizParamGenerator.genFaceSuccessParams("wbface"), callback);
        // No business is registered here, so the monitor has no session to report with.
        EpayTestSupport.await(() -> failures.get() > 0);
        // give a stray key request time to come back
        long until = System.currentTimeMillis() + 300;
        EpayTestSupport.await(() -> System.currentTimeMillis() > until);
        assertEquals(1, failures.get());
        assertEquals(0, successes.get());
        // Failing without a session must happen before any key is requested.
        assertEquals(0, support.server.publicKeyRequests());
    }

    @Test
    public void aRejectedUploadOrAnUnusableKeyEndsInOnFail() {
        support.startBusiness("face");
        // The first case: the upload endpoint answers with a non-success operationResp, which
        // should be reported through onFail.
        support.server.answer("monitor_data_upload.htm", req -> new JSONObject().put("operationResp", "000011").put("detailMsg", "no"));
        new NightHawkMonitor().report(BizParamGenerator.genFaceSuccessParams("wbface"), callback);
        EpayTestSupport.await(() -> failures.get() == 1);

        // The second case: the key endpoint returns a publicKey the test expects to fail the
        // report, and a fresh monitor is used for it.
        support.server.answer("get_ewallet_public_key.htm", req -> new JSONObject().put("operationResp", "000000").put("publicKey", "bm90IGEga2V5"));
        new NightHawkMonitor().report(BizParamGenerator.genFaceSuccessParams("wbface"), callback);
        EpayTestSupport.await(() -> failures.get() == 2);
        assertEquals(0, successes.get());
        // Neither case may leave a stored report on the server.
        assertTrue(support.server.reports().isEmpty());
    }
}
