package com.netease.cc.controller.login;

import com.netease.cc.auth.AuthRequests;
import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginFailEvent;
import com.netease.cc.controller.login.event.LogoutEvent;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.text.NumberParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login to the CC server over TCP (sid 3, cid 1): with the game's ticket, or with the token URS
 * gave for a mobile account. The reply {result, reason, data:{uid, ccid, nickname}} fills
 * UserInfoManager and UserConfig, then LoginEvent or LoginFailEvent goes out on the default
 * EventBus (on the TCP thread).
 */
public class LoginController {

    private static final String TAG = "LoginController";
    private static final String TCP_TAG = "TAG_LOGIN";

    public static final short SID_LOGIN = 3;
    public static final short CID_LOGIN = 1;
    public static final short CID_LOGOUT = 2;

    public static final String LOGIN_TYPE_TICKET = "ticket";
    public static final String LOGIN_TYPE_URS = "urs";

    /**
     * loginCode of a LogoutEvent the program asked for.
     */
    public static final int CODE_LOGOUT = 0;
    /**
     * The server's code for a ticket or token it does not accept.
     */
    public static final int CODE_INVALID_TICKET = 1;
    /**
     * No reply within TcpHelper's time-out.
     */
    public static final int CODE_TIMEOUT = -1;

    private static final LoginController instance = new LoginController();

    private volatile boolean loggedIn;

    private LoginController() {
    }

    public static LoginController getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void loginWithTicket(String ticket, int ticketType, String gameUid) {
        JSONObject args = new JSONObject();
        try {
            args.put("login_type", LOGIN_TYPE_TICKET);
            args.put("ticket", ticket);
            args.put("ticket_type", ticketType);
            args.put("game_uid", gameUid);
        } catch (JSONException e) {
            CLog.w(TAG, "loginWithTicket", e);
        }
        login(args);
    }

    public void loginWithUrsToken(String account, String token) {
        JSONObject args = new JSONObject();
        try {
            args.put("login_type", LOGIN_TYPE_URS);
            args.put("urs", account);
            args.put("token", token);
        } catch (JSONException e) {
            CLog.w(TAG, "loginWithUrsToken", e);
        }
        login(args);
    }

    private void login(JSONObject args) {
        CLog.i(TAG, "login " + args.optString("login_type"));
        JsonData data = JsonData.obtain();
        data.mJsonData = args;
        TcpHelper.getInstance().cancel(TCP_TAG);
        TcpHelper.getInstance().send(TCP_TAG, SID_LOGIN, CID_LOGIN, data, true, false, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData reply) {
                onLoginReply(reply);
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
                postLoginFail(CODE_TIMEOUT, "timeout");
            }
        });
    }

    private void onLoginReply(JsonData reply) {
        JSONObject user = reply == null ? null : reply.optData();
        if (reply == null || !reply.success() || user == null || NumberParser.isEmpty(user.optString("uid"))) {
            int code = reply == null || reply.mJsonData == null ? CODE_INVALID_TICKET
                    : reply.mJsonData.optInt("result", CODE_INVALID_TICKET);
            postLoginFail(code, reply == null || reply.mJsonData == null ? "" : reply.mJsonData.optString("reason"));
            return;
        }
        UserInfoManager userInfo = UserInfoManager.getInstance();
        userInfo.uid = user.optString("uid");
        userInfo.ccid = user.optString("ccid");
        userInfo.userDetail.nickname = user.optString("nickname");
        UserConfig.setUserUID(userInfo.uid);
        loggedIn = true;
        CLog.i(TAG, "login success uid:" + userInfo.uid);
        EventBus.getDefault().post(new LoginEvent(userInfo.uid));
        // 登录后刷新实名、绑定手机和主播签约状态，开播前的检查按它们判断
        AuthRequests.checkRealNameInfo();
        AuthRequests.fetchPhoneBindInfo(true);
        RealNameAuth.queryAnchorContract();
    }

    private void postLoginFail(int code, String reason) {
        CLog.i(TAG, "login fail code:" + code + " reason:" + reason);
        JSONObject data = new JSONObject();
        try {
            data.put("loginCode", code);
            data.put("reason", reason);
        } catch (JSONException e) {
            CLog.w(TAG, "postLoginFail", e);
        }
        EventBus.getDefault().post(new LoginFailEvent(data));
    }

    /**
     * Tells the server (no reply is awaited), forgets the user and posts LogoutEvent with
     * CODE_LOGOUT. Nothing happens when nobody is logged in.
     */
    public void logout() {
        if (!loggedIn) {
            return;
        }
        JsonData data = JsonData.obtain();
        try {
            data.mJsonData.put("uid", UserInfoManager.getInstance().uid);
        } catch (JSONException e) {
            CLog.w(TAG, "logout", e);
        }
        TcpHelper.getInstance().send(TCP_TAG, SID_LOGIN, CID_LOGOUT, data, true, false, null);
        loggedIn = false;
        UserInfoManager.getInstance().clear();
        UserConfig.clear();
        JSONObject event = new JSONObject();
        try {
            event.put("loginCode", CODE_LOGOUT);
        } catch (JSONException e) {
            CLog.w(TAG, "logout", e);
        }
        EventBus.getDefault().post(new LogoutEvent(event));
    }
}
