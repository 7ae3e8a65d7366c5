/*
 * Runs RealNameAuth requests against the local web server from NetRig. Answers arrive through one
 * shared callback, which stores them in the result and error fields, and each test polls those
 * fields. Before each test, setUp replaces the web server handle and sets RealNameAuth.jwtHelper
 * to null. After each test, tearDown switches JWT failure off again. Each test works under its own
 * user id.
 */
package com.netease.cc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ccserver.CCWebServer;
import ccserver.NetRig;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JsonCallback;
import com.netease.cc.common.okhttp.utils.HttpException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthHttpNetTest {

    private CCWebServer web;
    /**
     * Set only by the callback. Tests set it back to null before they reuse the callback, because
     * awaitAnswer returns as soon as either field is non-null, and an old answer would end the
     * wait at once.
     */
    private JSONObject result;
    private Exception error;

    /**
     * All requests in a test share this callback. It only records the answer or the error; the
     * test methods make the assertions.
     */
    private final JsonCallback callback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            result = response;
        }

        @Override
        public void onError(Exception exception) {
            error = exception;
        }
    };

    @Before
    public void setUp() throws Exception {
        web = NetRig.web();
        // The field is static, so a value set during an earlier test would otherwise still be
        // there when this one starts.
        RealNameAuth.jwtHelper = null;
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that turns JWT failure on, so the next test
        // starts with tokens working.
        web.failJwt(false);
    }

    private void awaitAnswer() throws Exception {
        // Ends the wait on either outcome, so a request that fails still returns control to the
        // test, which then fails on its assertions.
        NetRig.await(() -> result != null || error != null);
    }

    @Test
    public void unsignedAnchorReadsSignsAndReadsSigned() throws Exception {
        UserConfig.setUserUID("30001");
        RealNameAuth.requestAuthInfo(callback);
        awaitAnswer();
        // A user id the server has not seen yet gets status 1, a non-empty contract text and
        // signed 0.
        JSONObject contract = result.optJSONObject("data");
        assertEquals(1, contract.optInt("status"));
        assertFalse(contract.optString("content").isEmpty());
        assertEquals(0, contract.optInt("signed"));

        // Cleared so the next awaitAnswer waits for the signing reply and does not return on the
        // contract read above.
        result = null;
        RealNameAuth.requestSignInfo(callback);
        awaitAnswer();
        assertEquals("OK", result.optString("code"));

        result = null;
        RealNameAuth.requestAuthInfo(callback);
        awaitAnswer();
        // Reading the contract again after signing shows signed 1 for this user.
        assertEquals(1, result.optJSONObject("data").optInt("signed"));
    }

    @Test
    public void contractQuerySetsTheLiveFlags() throws Exception {
        UserConfig.setUserUID("30002");
        // All three flags start true, so the test can see queryAnchorContract turn them false for
        // a user who has not signed.
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(true);
        RealNameAuth.queryAnchorContract();
        // The upgrade flag going false is taken as the sign that the query has finished; the other
        // two flags are checked only after that.
        NetRig.await(() -> !AppConfig.getUpgradeForSignAgreement());
        assertFalse(AppConfig.getSignedForSignAgreement());
        assertFalse(AppConfig.getCanLiveForSignAgreement());

        // After signing, a second query turns the signed and can-live flags back on.
        RealNameAuth.requestSignInfo(callback);
        awaitAnswer();
        RealNameAuth.queryAnchorContract();
        NetRig.await(AppConfig::getSignedForSignAgreement);
        NetRig.await(AppConfig::getCanLiveForSignAgreement);
    }

    @Test
    public void failedTokenFetchLeavesTheAnchorUnsignedAndReachesOnError() throws Exception {
        UserConfig.setUserUID("30003");
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(true);
        // With JWT failure on, the contract query still ends and still leaves the user unsigned.
        web.failJwt(true);
        RealNameAuth.queryAnchorContract();
        NetRig.await(() -> !AppConfig.getUpgradeForSignAgreement());
        assertFalse(AppConfig.getCanLiveForSignAgreement());
        assertFalse(AppConfig.getSignedForSignAgreement());

        RealNameAuth.requestAuthInfo(callback);
        awaitAnswer();
        assertTrue(error instanceof HttpException);
        // The failed token fetch reaches onError as an HttpException carrying status 500.
        assertEquals(500, ((HttpException) error).code());
    }

    @Test
    public void revokedTokenIsFetchedAgainAndTheRequestRetried() throws Exception {
        UserConfig.setUserUID("30004");
        RealNameAuth.requestAuthInfo(callback);
        awaitAnswer();
        // The number of tokens issued after the first successful request, used as the baseline
        // below.
        int issued = web.jwtIssued();

        // The stored token is revoked, but the next request must still succeed and must cause
        // exactly one more token to be issued.
        web.revokeTokens();
        result = null;
        RealNameAuth.requestAuthInfo(callback);
        awaitAnswer();
        assertNotNull(result);
        assertEquals(1, result.optJSONObject("data").optInt("status"));
        assertEquals(issued + 1, web.jwtIssued());
    }
}
