/*
 * Drives URSAPIImpl through account flows against the local UrsStandIn server: registration, token
 * update and exchange, tickets, secure center URLs, QR login, third-party token exchange and
 * one-pass login. Every API call reports later through the recorder, and ok() takes the next
 * callback while asserting its API and its success, so calls and awaits must pair one to one and
 * in order. Most tests init and often log in first, because later requests use the id, key and
 * token kept in NEConfig. Assertions read config and the server's own state to see what each call
 * changed.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;
import com.netease.loginapi.impl.task.QrAuthPretask;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.library.vo.RGetOnePassLoginTicket;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.RToken;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.loginapi.library.vo.export.RQRCodeCheckLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import urs.UrsStandIn;

/** Registration, existence, tokens, tickets, QR, third-party and one-pass login against the URS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UrsAccountApiTest extends UrsApiTestBase {

    /**
     * Takes the next callback in arrival order and puts its resultCode in the failure message; it
     * returns the call so that callers can read its data or tag.
     */
    private UrsCallRecorder.Call ok(URSAPI expected) {
        UrsCallRecorder.Call c = calls.await();
        assertEquals(expected, c.api);
        assertTrue("" + c.resultCode, c.success);
        return c;
    }

    /**
     * The account must exist on the server before the login, and the init supplies the id and key
     * the login uses.
     */
    private void initAndLogin() {
        server.addAccount("carol@163.com", "pw", null);
        api.requestInitMobApp();
        ok(URSAPI.SDK_INIT);
        api.requestURSLogin("carol@163.com", "pw", false);
        ok(URSAPI.LOGIN);
    }

    @Test
    public void registerUsersAndQueryExistence() {
        api.requestInitMobApp();
        ok(URSAPI.SDK_INIT);
        api.queryIfEmailUserExist("dave@163.com");
        assertFalse(((UserExistenceQueryResult) ok(URSAPI.QUERY_IF_EMAIL_USER_EXIST).data).isExist());

        // Action 8 is reported as ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER; server.lastSms reads
        // back the code the server sent to that number, which the registration then quotes.
        api.aquireSmsCode(8, "13600000000");
        ok(URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER);
        api.registerEmailUser(new EmailUserRegInfo("dave@163.com", "davepw", "13600000000", server.lastSms("13600000000")));
        ok(URSAPI.REGISTER_EMAIL_USER);
        // Registration also stores the new user name in config.
        assertEquals("dave@163.com", config.getUserName());
        api.queryIfEmailUserExist("dave@163.com");
        assertTrue(((UserExistenceQueryResult) ok(URSAPI.QUERY_IF_EMAIL_USER_EXIST).data).isExist());
        // Registering the same address again fails with resultCode 414.
        api.registerEmailUser(new EmailUserRegInfo("dave@163.com", "x", "13600000000", "1"));
        assertEquals(414, calls.await().resultCode);

        api.queryIfMobileMailUserExist("13600000001@163.com");
        assertFalse(((UserExistenceQueryResult) ok(URSAPI.QUERY_IF_MOBILE_MAIL_USER_EXIST).data).isExist());
        api.acquireSmsCode4MobileMailRegister("13600000001@163.com", 86);
        ok(URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER);
        api.registerMobileMailUser(new MobileUserRegInfo("13600000001@163.com", "pw1", server.lastSms("13600000001")));
        ok(URSAPI.REGISTER_MOBILE_MAIL_USER);
        api.queryIfMobileMailUserExist("13600000001@163.com");
        assertTrue(((UserExistenceQueryResult) ok(URSAPI.QUERY_IF_MOBILE_MAIL_USER_EXIST).data).isExist());

        api.aquireSmsCode(2, "13600000002");
        ok(URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER);
        api.registerMobileAccount(new MobileRegisterInfo("13600000002", "pw2", server.lastSms("13600000002")));
        ok(URSAPI.MOBILE_REGISTER);
        // Mobile registration leaves the account type in config as MOBILE.
        assertEquals(LoginOptions.AccountType.MOBILE, config.getAccountType());
        // Turning off password encryption and choosing the MOBILE account type routes the login to
        // MOBILE_LOGIN.
        LoginOptions options = new LoginOptions().disablePasswordEncrypt();
        options.accuntType = LoginOptions.AccountType.MOBILE;
        api.requestURSLogin("13600000002", "pw2", options);
        ok(URSAPI.MOBILE_LOGIN);
    }

    @Test
    public void updateAndExchangeTokens() {
        initAndLogin();
        String token = config.getToken();
        // the token is this app's already: 202, unchanged
        api.requestUpdateToken(null, null, token);
        ok(URSAPI.UPDATE_TOKEN);
        assertEquals(token, config.getToken());

        // The exchange replaces the stored token, and the old token then fails its check with 415.
        api.requestExchangeToken(token);
        ok(URSAPI.EXCHANGE_TOKEN);
        String exchanged = config.getToken();
        assertNotEquals(token, exchanged);
        api.requestCheckToken(LoginOptions.AccountType.EMAIL, token);
        assertEquals(415, calls.await().resultCode);

        // The cross-app exchange returns a fresh token in its data but leaves the token stored in
        // config as it was.
        api.exchangeTokenByCrossAppTicket("other-app", "build-1");
        assertNotEquals(exchanged, ((RToken) ok(URSAPI.EXCHANGE_TOKEN_BY_TICKET).data).getToken());
        assertEquals(exchanged, config.getToken());

        // a token of another app, with that app's id and key stored first: 201, a token for it
        String id = config.getId(), key = config.getKey();
        // A second client for product "other", with no context and the same recorder; its init
        // stores that product's id and key, which the builder at the next step reads back.
        URSAPIImpl other = new URSAPIImpl(null, new URSAPIBuilder("other").setCallback(calls));
        other.requestInitMobApp();
        ok(URSAPI.SDK_INIT);
        api.requestUpdateToken("id-x", "", exchanged);
        ok(URSAPI.UPDATE_TOKEN); // without both nothing is stored: still this app's token, 202
        assertEquals(id, config.getId());
        NEConfig otherConfig = new URSAPIBuilder("other").getConfig();
        // With the other product's id and key supplied, config takes that id and a new token, so
        // the stored id and key pair is no longer the original one.
        api.requestUpdateToken(otherConfig.getId(), otherConfig.getKey(), exchanged);
        ok(URSAPI.UPDATE_TOKEN);
        assertEquals(otherConfig.getId(), config.getId());
        assertNotEquals(exchanged, config.getToken());
        assertNotEquals(id + key, config.getId() + config.getKey());
    }

    @Test
    public void ticketsWebTicketUrlAndSecureCenter() throws Exception {
        initAndLogin();
        api.requestGetTickets();
        // Logged in with a single account, the server hands out exactly one ticket.
        assertEquals(1, ((RSSOTickets) ok(URSAPI.GET_TICKETS).data).getTickets().size());

        // The returned URL points at the server's ticket login; it is opened with redirects turned
        // off so that the 302 and its Location can be read, with the user name percent-encoded
        // there ("@" becomes "%40").
        api.aquireWebTicket("http://site.example/home", "carol@163.com", "42");
        String url = (String) ok(URSAPI.AQUIRE_WEB_TICKET).data;
        assertTrue(url, url.startsWith(server.address() + "/ticket/login?ticket="));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        assertEquals("http://site.example/home?urs_user=carol%40163.com", conn.getHeaderField("Location"));

        MobileSecureCenterUrlConfig masc = new MobileSecureCenterUrlConfig("http://masc.example/page");
        // Passing the current token yields a secure center URL that carries a ticket query
        // parameter.
        api.acquireMobileSecureCenterUrl(masc.setToken(config.getToken()));
        String logged = ((MobileSecureCenter) ok(URSAPI.GET_MASC_URL).data).getUrl();
        assertNotNull(Uri.parse(logged).getQueryParameter("ticket"));

        // no token, valid id and key: answered at once with the page for the id
        assertEquals(URSAPI.GET_MASC_URL.code, api.acquireMobileSecureCenterUrl(new MobileSecureCenterUrlConfig("http://masc.example/page")));
        assertEquals("http://masc.example/page?id=" + config.getId(), ((MobileSecureCenter) ok(URSAPI.GET_MASC_URL).data).getUrl());
    }

    @Test
    public void secureCenterWithoutTokenInitsFirstOrNeedsACallback() {
        MobileSecureCenterUrlConfig masc = new MobileSecureCenterUrlConfig("http://masc.example/page");
        // A client whose builder has no callback returns -1 and sends nothing.
        assertEquals(-1, new URSAPIImpl(null, new URSAPIBuilder("x")).acquireMobileSecureCenterUrl(masc));

        assertNull(config.getId());
        // Config has no id yet, so the call inits first and then answers with the page URL for the
        // new id.
        api.acquireMobileSecureCenterUrl(masc);
        UrsCallRecorder.Call c = ok(URSAPI.GET_MASC_URL);
        assertNotNull(config.getId());
        assertEquals("http://masc.example/page?id=" + config.getId(), ((MobileSecureCenter) c.data).getUrl());
    }

    @Test
    public void qrVerifyAndAuthVerify() {
        initAndLogin();
        // createQrCode returns a URL whose uuid parameter names the code on the server; qrState
        // reads back its state and bound user.
        String qr = server.createQrCode("http://web.example/");
        String uuid = Uri.parse(qr).getQueryParameter("uuid");
        // a URS QR URL: fetched by GET, tagged with the content
        api.qrVerify(qr);
        UrsCallRecorder.Call c = ok(URSAPI.QR_VERIFY);
        assertEquals(qr, c.tag);
        assertEquals("http://web.example/", ((RQRCodeCheckLogin) c.data).getWebUrl());
        assertEquals("scanned", server.qrState(uuid)[0]);

        // other content is sent to the notify service
        api.qrVerify(uuid);
        assertEquals("scanned", ((RQRAuth) ok(URSAPI.QR_VERIFY).data).getStatus());

        // Null content fails with code 536870912.
        api.qrVerify(null);
        c = calls.await();
        assertFalse(c.success);
        assertEquals(536870912, c.code);

        // Auth verify confirms the code and binds it to the logged-in user, as the server's state
        // shows.
        api.qrAuthVerify(uuid, "http://web.example/");
        assertEquals("confirmed", ((RQRAuth) ok(URSAPI.QR_AUTH_VERIFY).data).getStatus());
        assertEquals("carol@163.com", server.qrState(uuid)[1]);

        // the pretask refuses before any request when logged out
        String qr2 = Uri.parse(server.createQrCode("http://web.example/")).getQueryParameter("uuid");
        config.clearLogin();
        api.qrAuthVerify(qr2, "http://web.example/");
        c = calls.await();
        assertEquals(URSException.RUNTIME_EXCEPTION, c.code);
        assertEquals(QrAuthPretask.NOT_LOGGED_IN, c.resultCode);
        // The server still reports "waiting" for the second code, which shows that no request
        // reached it.
        assertEquals("waiting", server.qrState(qr2)[0]);
    }

    @Test
    public void thirdPartyLogins() {
        api.requestInitMobApp();
        ok(URSAPI.SDK_INIT);
        int[] types = {1, 3, 13, 29, 103, 0};
        URSAPI[] apis = {URSAPI.AUTH_QQ, URSAPI.AUTH_SINA_WEIBO, URSAPI.AUTH_WX, URSAPI.AUTH_QQ_UNIONID,
                URSAPI.AUTH_ALIPY_V2, URSAPI.AUTH_ALIPAY};
        Object sdkToken = new Object();
        for (int i = 0; i < types.length; i++) {
            assertEquals(apis[i].code, api.exchangeOAuthToken(types[i], new AuthAccessToken("at" + i, "open" + i, sdkToken)));
            RExchangeOauthToken r = (RExchangeOauthToken) ok(apis[i]).data;
            assertEquals("open" + i + "@" + types[i] + ".oauth", config.getUserName());
            assertEquals(r.getToken(), config.getToken());
            assertEquals(sdkToken, r.getOauthTokenObject());
        }
        // Type 7 is not among the handled types, so the call returns -1 at once and shows a toast.
        assertEquals(-1, api.exchangeOAuthToken(7, new AuthAccessToken("a", "b", null)));
        assertEquals("不支持的三方登陆类型", ShadowToast.getTextOfLatestToast());

        api.requestExchangeMobToken(13, "wxuser", "wxtoken");
        ok(URSAPI.EXCHANGE_MOB_TOKEN);
        assertEquals("wxuser@13.oauth", config.getUserName());
        // The auth info returned starts with the api name followed by app_id set to config's id.
        api.requestExAlipayForMobToken(0, "com.alipay.account.auth");
        assertTrue(((RExchangeOauthToken) ok(URSAPI.EXCHANGE_ALIPAY_TOKEN).data).getAuthInfo()
                .startsWith("apiname=com.alipay.account.auth&app_id=" + config.getId()));
    }

    @Test
    public void onePassTicketLogin() {
        api.requestInitMobApp();
        ok(URSAPI.SDK_INIT);
        api.getOnePassLoginTicket("13500000000", "op-id", "op-key", "cb");
        String ticket = ((RGetOnePassLoginTicket) ok(URSAPI.SMS_FREE_LOGIN_TICKET).data).getTicket();
        // Logging in with the ticket sets a user name built from the number and sets account type
        // MOBILE; a second use of the same ticket fails with 416.
        api.onePassTicketLogin(ticket, new LoginOptions());
        ok(URSAPI.SMS_FREE_TICKET_LOGIN);
        assertEquals("13500000000@mobile.163.com", config.getUserName());
        assertEquals(LoginOptions.AccountType.MOBILE, config.getAccountType());
        api.onePassTicketLogin(ticket, new LoginOptions());
        assertEquals(416, calls.await().resultCode);
    }
}
