/*
 * Checks URSAPIImpl's init, password and SMS login, token check and logout against UrsStandIn,
 * reading outcomes from the recorder's callbacks and from NEConfig. Request methods return the
 * API's code at once and report later, so each call is followed by calls.await(). The tests show
 * state carried in NEConfig: init is done once and then skipped, login stores the token, user name
 * and account type, and logout clears the token.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.util.Commons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import urs.UrsStandIn;

/** Init, password and SMS login, token check, logout through URSAPIImpl against the URS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UrsLoginApiTest extends UrsApiTestBase {

    /**
     * Asserts only that the init succeeded; tests that need its id and key rely on config
     * afterwards.
     */
    private void init() {
        api.requestInitMobApp();
        assertTrue(calls.await().success);
    }

    @Test
    public void initGetsIdAndKeyOnceThenIsSkipped() {
        assertEquals(URSAPI.SDK_INIT.code, api.requestInitMobApp());
        UrsCallRecorder.Call c = calls.await();
        assertEquals(URSAPI.SDK_INIT, c.api);
        assertTrue(c.success);
        String id = config.getId();
        assertNotNull(id);
        assertNotNull(config.getKey());
        assertTrue(config.checkIfInit(2));
        // kept on the device: another builder of the product sees it
        assertEquals(id, new URSAPIBuilder("test_product").getConfig().getId());

        // A second init still returns the code, but no callback comes within 300 ms and the id
        // stays the same.
        assertEquals(URSAPI.SDK_INIT.code, api.requestInitMobApp());
        assertNull(calls.awaitFor(300));
        assertEquals(id, config.getId());
    }

    @Test
    public void oldInitGetsIdAndKey() {
        // The old init sets only the INIT_OLD flag, not INIT_SDK.
        api.requestInitMobAppOld();
        UrsCallRecorder.Call c = calls.await();
        assertEquals(URSAPI.SDK_OLD_INIT, c.api);
        assertTrue(c.success);
        assertTrue(config.checkIfInit(NEConfig.INIT_OLD));
        assertFalse(config.checkIfInit(NEConfig.INIT_SDK));
    }

    @Test
    public void requestBeforeInitInitsFirstAndInitFailureIsTheRequestsError() {
        server.addAccount("alice@163.com", "pw", null);
        // Logging in before any init makes the client init first; the caller only sees the LOGIN
        // callback, and the INIT_SDK flag is set afterwards.
        api.requestURSLogin("alice@163.com", Commons.md5Hex("pw"));
        UrsCallRecorder.Call c = calls.await();
        assertEquals(URSAPI.LOGIN, c.api);
        assertTrue(c.success);
        assertTrue(config.checkIfInit(NEConfig.INIT_SDK));

        // Clearing the key forces another init, and stopping the server makes it fail; the failure
        // is reported as the LOGIN request's error with IO_EXCEPTION.
        config.setKey(null);
        server.stop();
        api.requestURSLogin("alice@163.com", Commons.md5Hex("pw"));
        c = calls.await();
        assertEquals(URSAPI.LOGIN, c.api);
        assertEquals(URSException.IO_EXCEPTION, c.code);
    }

    @Test
    public void emailPasswordLogin() {
        server.addAccount("alice@163.com", "rightpw", null);
        init();
        // A wrong password is answered with resultCode 460 and leaves no token in config.
        assertEquals(URSAPI.LOGIN.code, api.requestURSLogin("alice@163.com", "wrongpw", false));
        UrsCallRecorder.Call c = calls.await();
        assertFalse(c.success);
        assertEquals(460, c.resultCode);
        assertNull(config.getToken());

        // plain password, hashed by the SDK
        api.requestURSLogin("alice@163.com", "rightpw", false);
        c = calls.await();
        assertEquals(URSAPI.LOGIN, c.api);
        assertTrue(c.success);
        assertNotNull(config.getToken());
        assertEquals("alice@163.com", config.getUserName());
        assertEquals(LoginOptions.AccountType.EMAIL, config.getAccountType());

        // the two-argument form takes the password as already hashed
        api.requestURSLogin("alice@163.com", Commons.md5Hex("rightpw"));
        assertTrue(calls.await().success);
        // The plain password is sent as if it were already hashed, so the server rejects it with
        // 460.
        api.requestURSLogin("alice@163.com", "rightpw");
        assertEquals(460, calls.await().resultCode);
    }

    @Test
    public void longPlainPasswordIsCutTo16ForAnOldAccount() {
        server.addAccount("old@163.com", "0123456789abcdef", null);
        init();
        // The stored password has 16 characters and this plain password has 19; the login succeeds
        // because the SDK keeps only the first 16.
        api.requestURSLogin("old@163.com", "0123456789abcdefXYZ", false);
        assertTrue(calls.await().success);
    }

    @Test
    public void mobilePasswordLogin() {
        server.addAccount("13800000001" + UrsStandIn.MOBILE_SUFFIX, "mobpw", "13800000001");
        init();
        LoginOptions options = new LoginOptions().disablePasswordEncrypt();
        options.accuntType = LoginOptions.AccountType.MOBILE;
        api.requestURSLogin("13800000001", "badpw", options);
        assertEquals(460, calls.await().resultCode);

        assertEquals(URSAPI.MOBILE_LOGIN.code, api.requestURSLogin("13800000001", "mobpw", options));
        UrsCallRecorder.Call c = calls.await();
        assertEquals(URSAPI.MOBILE_LOGIN, c.api);
        assertTrue(c.success);
        assertEquals(LoginOptions.AccountType.MOBILE, config.getAccountType());
        // The stored user name is the number with the mobile suffix added.
        assertEquals("13800000001@mobile.163.com", config.getUserName());
    }

    @Test
    public void smsCodeForEachAllowedActionAndResendIsAccepted() {
        init();
        // Actions 1, 2 and 8 map by index to these APIs; each request goes to its own number,
        // 13900000000 to 13900000002, so every number gets its own code.
        URSAPI[] apis = {URSAPI.AQUIRE_SMS_CODE, URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER,
                URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER};
        int[] actions = {1, 2, 8};
        for (int i = 0; i < actions.length; i++) {
            String mobile = "1390000000" + i;
            assertEquals(apis[i].code, api.aquireSmsCode(actions[i], mobile));
            UrsCallRecorder.Call c = calls.await();
            assertEquals(apis[i], c.api);
            assertTrue(c.success);
            assertNotNull(server.lastSms(mobile));
        }
        // a second request within the minute is answered 411, which this call accepts
        String code = server.lastSms("13900000000");
        api.aquireSmsCode("13900000000");
        assertTrue(calls.await().success);
        // The code stored for the number is unchanged after the repeat request.
        assertEquals(code, server.lastSms("13900000000"));
        try {
            // Action 5 is refused synchronously with URSException code 2030, before any callback.
            api.aquireSmsCode(5, "13900000000");
            fail();
        } catch (URSException e) {
            assertEquals(2030, e.getCode());
        }
    }

    @Test
    public void smsLoginThenTokenCheckThenLogout() {
        init();
        api.aquireSmsCode("13700000000");
        calls.await();
        // Picks a code that cannot match the real one: "111111" if the sent code is "000000",
        // otherwise "000000", so the verify fails with 413.
        api.vertifySmsCode("13700000000", "000000".equals(server.lastSms("13700000000")) ? "111111" : "000000", null);
        UrsCallRecorder.Call c = calls.await();
        assertFalse(c.success);
        assertEquals(413, c.resultCode);

        assertEquals(URSAPI.VERTIFY_SMS_CODE.code,
                api.vertifySmsCode("13700000000", server.lastSms("13700000000"), null));
        c = calls.await();
        assertTrue(c.success);
        String token = config.getToken();
        assertNotNull(token);
        assertEquals(LoginOptions.AccountType.MOBILE, config.getAccountType());

        // After an SMS login, the no-argument check goes to CHECK_MOBILE_TOKEN.
        assertEquals(URSAPI.CHECK_MOBILE_TOKEN.code, api.requestCheckToken());
        c = calls.await();
        assertEquals(URSAPI.CHECK_MOBILE_TOKEN, c.api);
        assertTrue(c.success);

        assertEquals(URSAPI.URS_LOGOUT.code, api.requestLogout());
        assertTrue(calls.await().success);
        assertNull(config.getToken());
        // After logout the old token fails its check with 415.
        api.requestCheckToken(LoginOptions.AccountType.EMAIL, token);
        c = calls.await();
        assertEquals(URSAPI.CHECK_TOKEN, c.api);
        assertEquals(415, c.resultCode);
    }

    @Test
    public void emailTokenCheckGoesToTheEmailPath() {
        server.addAccount("bob@163.com", "pw", null);
        init();
        api.requestURSLogin("bob@163.com", "pw", false);
        calls.await();
        // After an email login, the no-argument check goes to CHECK_TOKEN.
        assertEquals(URSAPI.CHECK_TOKEN.code, api.requestCheckToken());
        UrsCallRecorder.Call c = calls.await();
        assertEquals(URSAPI.CHECK_TOKEN, c.api);
        assertTrue(c.success);
    }
}
