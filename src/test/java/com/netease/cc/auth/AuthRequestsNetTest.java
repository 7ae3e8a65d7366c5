package com.netease.cc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ccserver.CCGameServer;
import ccserver.NetRig;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.AuthStatusEvent;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestsNetTest {

    private CCGameServer server;
    private final List<AuthEvent> events = new CopyOnWriteArrayList<>();
    private final List<AuthStatusEvent> statusEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NetRig.tcp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AuthEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AuthStatusEvent event) {
        statusEvents.add(event);
    }

    private AuthEvent awaitEvent(int type) throws Exception {
        NetRig.await(() -> events.stream().anyMatch(e -> e.type == type));
        return events.stream().filter(e -> e.type == type).findFirst().get();
    }

    private static String idBornYearsAgo(int years) {
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - years) + "0101" + "1234";
    }

    @Test
    public void realNameCheckTellsAdultFromMinor() throws Exception {
        server.realName.putRealName(20001, "张三", idBornYearsAgo(30));
        server.realName.putRealName(20002, "李四", idBornYearsAgo(10));

        NetRig.loginAs(20001);
        AuthRequests.checkRealNameInfo();
        awaitEvent(AuthEvent.CHECK_REAL_NAME_INFO);
        assertTrue(RealNameAuth.isAdult());
        assertEquals(RealNameInfo.AUTH_SUCCESS, RealNameConfig.getAuthStatus());

        events.clear();
        NetRig.loginAs(20002);
        AuthRequests.checkRealNameInfo();
        awaitEvent(AuthEvent.CHECK_REAL_NAME_INFO);
        assertFalse(RealNameAuth.isAdult());
    }

    @Test
    public void authStateOfAnUnverifiedUserKeepsTheWalletOffer() throws Exception {
        server.realName.putWallet(20003, "王小明", idBornYearsAgo(25));
        NetRig.loginAs(20003);
        JSONObject data = RealNameAuth.observeAuthState().timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals(20003, data.optInt("uid"));
        assertEquals(RealNameInfo.AUTH_NOT_INITIAL, RealNameConfig.getAuthStatus());
        WalletRealNameModel wallet = WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(RealNameConfig.getAuthWalletData());
        assertTrue(WalletRealNameModel.valid(wallet));
        assertEquals("**明", wallet.shieldedName());
        assertEquals(RealNameInfo.AUTH_NOT_INITIAL, statusEvents.get(statusEvents.size() - 1).status);
    }

    @Test
    public void walletSyncSucceedsOnlyWithAWallet() throws Exception {
        server.realName.putWallet(20004, "赵六", idBornYearsAgo(20));
        NetRig.loginAs(20004);
        TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2212, JsonData.obtain(), true, true,
                new AuthRequests.SyncWalletRealNameTcpListener());
        awaitEvent(AuthEvent.SYNC_WALLET_SUCCESS);
        AuthRequests.checkRealNameInfo();
        awaitEvent(AuthEvent.CHECK_REAL_NAME_INFO);
        assertTrue(RealNameAuth.isAdult());

        NetRig.loginAs(20005);
        TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2212, JsonData.obtain(), true, true,
                new AuthRequests.SyncWalletRealNameTcpListener());
        awaitEvent(AuthEvent.SYNC_WALLET_FAILED);
    }

    @Test
    public void authInfoWithoutAWalletSectionStillPostsTheStatus() throws Exception {
        NetRig.loginAs(20007);
        RealNameAuth.saveRealNameAuthInfo(new JSONObject().put("uid", 20007).put("auth_status", 0));
        assertEquals(RealNameInfo.AUTH_NOT_INITIAL, statusEvents.get(statusEvents.size() - 1).status);
        assertEquals("", RealNameConfig.getAuthWalletData());
    }

    private void send(short cid, TcpResponseHandler listener, String... keyValues) throws Exception {
        JsonData args = JsonData.obtain();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.mJsonData.put(keyValues[i], keyValues[i + 1]);
        }
        TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, cid, args, true, true, listener);
    }

    @Test
    public void phoneIsBoundWithTheRightCodeAndTheBindQueryStoresIt() throws Exception {
        NetRig.loginAs(20006);
        String mobile = "13800020006";
        send((short) 26, new AuthRequests.VerifyCodeTcpListener(), "mobile", mobile);
        VerifyCodeInfo code = (VerifyCodeInfo) awaitEvent(AuthEvent.TYPE_VERIFY_CODE).data;
        assertTrue(code.needUpdateLayout());
        assertEquals(60, code.countDown);

        send((short) 27, new AuthRequests.BindPhoneTcpListener(), "mobile", mobile, "vcode", "wrong");
        assertEquals(1, ((BindPhoneInfo) awaitEvent(AuthEvent.TYPE_BIND_PHONE).data).rcode);
        events.clear();
        send((short) 27, new AuthRequests.BindPhoneTcpListener(), "mobile", mobile, "vcode", server.realName.verifyCode(mobile));
        assertEquals(0, ((BindPhoneInfo) awaitEvent(AuthEvent.TYPE_BIND_PHONE).data).rcode);

        UserConfig.setBindPhone("");
        AuthRequests.fetchPhoneBindInfo(true);
        awaitEvent(AuthEvent.PHONE_BIND_INFO);
        assertEquals(mobile, UserConfig.getBindPhone());
        assertTrue(UserConfig.getRealBindPhone());
    }
}
