package com.netease.ccrlsdk;

import android.os.Looper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.controller.login.LoginController;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginFailEvent;
import com.netease.cc.controller.login.event.LogoutEvent;
import com.netease.cc.utils.EventBusUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.ccrlsdk.utils.PageRouter;
import com.netease.ccrlsdk.utils.sdkbridge.AudioSDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;
import com.netease.ccrlsdk.utils.sdkbridge.VideoSDKController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the game's commands (CCRecordLiveSDKMgr.controllSDK). Each command is a JSON
 * object whose "func" is one of SdkConstants' interface method ids; the reply is a JSON string
 * with "func", "state" (RESULT_SUCCESS / RESULT_FAIL) and, on failure, "reason". Screens are
 * opened on the main thread, whichever thread the game calls from.
 */
public class CCSDKController {

    private static final String TAG = "CCSDKController";

    /**
     * Ticket types issued by the game's Unisdk: the CC server checks these tickets itself. Other
     * tickets are the URS token of the game's urs account.
     */
    private static final int UNISDK_TICKET_TYPE_MIN = 1;

    private SDKController sdkController;
    /**
     * The login under way came from the game's ticket, so its failure goes back to the game.
     */
    private volatile boolean ticketLoginPending;

    public CCSDKController() {
    }

    public static boolean isUnisdkTargetTicketType(int ticketType) {
        return ticketType >= UNISDK_TICKET_TYPE_MIN;
    }

    public String control(String param) {
        JSONObject json;
        try {
            json = new JSONObject(param);
        } catch (JSONException | NullPointerException e) {
            CLog.w(TAG, "control: bad json " + param, e);
            return reply("", false, "invalid json");
        }
        String func = json.optString(SdkConstants.FUNC);
        CLog.i(TAG, "control: " + func);
        if (!SdkConstants.checkHasInterfaceMethodId(func)) {
            return reply(func, false, "unsupported func");
        }
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        switch (func) {
            case SdkConstants.MethodId.OPEN_SDK:
                return openSDK(mgr, json);
            case SdkConstants.MethodId.CLOSE_SDK:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        closeSDK();
                    }
                });
                return reply(func, true, null);
            case SdkConstants.MethodId.UPADTE_TICKET_INFO:
                return updateTicketInfo(mgr, json);
            case SdkConstants.MethodId.SET_GAME_ROLE_INFO:
                mgr.gameRoleInfo = json.optString("roleInfo", json.toString());
                return reply(func, true, null);
            case SdkConstants.MethodId.GET_LIVE_INFO:
            case SdkConstants.MethodId.SET_ROOM_INFO:
                if (sdkController == null) {
                    return reply(func, false, "sdk not open");
                }
                try {
                    return sdkController.controllSDK(json);
                } catch (JSONException e) {
                    CLog.w(TAG, "control " + func, e);
                    return reply(func, false, e.getMessage());
                }
            default:
                // intentWithOpenUrl and the audio capture commands go to the screen or controller
                // that waits for them.
                EventBus.getDefault().post(new SdkControllEvent(func, json));
                return reply(func, true, null);
        }
    }

    private String openSDK(final CCRecordLiveSDKMgr mgr, JSONObject json) {
        mgr.liveSdkInitConfig = LiveSDKInitConfig.fromJson(json, mgr.ccLiveSDKCallback);
        if (!mgr.hasInit) {
            mgr.initHandler();
        }
        mgr.hasInit = true;
        EventBusUtil.register(mgr);
        EventBusUtil.register(this);
        AppContextHolder.init(mgr.mGameActivity != null ? mgr.mGameActivity : mgr.mContext);
        TCPClient.getInstance(AppContextHolder.getContext()).start();
        sdkController = mgr.liveSdkInitConfig.liveType == SdkConstants.LIVE_TYPE_AUDIO
                ? new AudioSDKController() : new VideoSDKController();
        final SDKController controller = sdkController;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                controller.openSDK(LoginController.getInstance().isLoggedIn());
            }
        });
        return reply(SdkConstants.MethodId.OPEN_SDK, true, null);
    }

    /**
     * A Unisdk ticket logs in as it is; any other ticket is the URS token of the urs account. An
     * empty ticket means the game's player logged out.
     */
    private String updateTicketInfo(CCRecordLiveSDKMgr mgr, JSONObject json) {
        String func = SdkConstants.MethodId.UPADTE_TICKET_INFO;
        LiveSDKInitConfig config = mgr.liveSdkInitConfig;
        String ticket = json.optString("ticket");
        int ticketType = json.optInt("ticketType", config != null ? config.ticketType : -1);
        String urs = json.optString("urs", config != null ? config.urs : "");
        if (NumberParser.isEmpty(ticket)) {
            LoginController.getInstance().logout();
            return reply(func, true, null);
        }
        ticketLoginPending = true;
        if (isUnisdkTargetTicketType(ticketType)) {
            LoginController.getInstance().loginWithTicket(ticket, ticketType, config != null ? config.gameUid : "");
        } else if (NumberParser.isValid(urs)) {
            LoginController.getInstance().loginWithUrsToken(urs, ticket);
        } else {
            ticketLoginPending = false;
            return reply(func, false, "no urs for ticketType " + ticketType);
        }
        return reply(func, true, null);
    }

    /**
     * Closes every SDK screen, tells the game (closeSDKEvent) and lets go of what openSDK set up.
     * Call on the main thread.
     */
    public void closeSDK() {
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        DialogFragmentManager.dismissAll();
        mgr.onEventCallBack(SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.CLOSE_SDK_EVENT)
                .addCallbackLabel()
                .build());
        SdkCallBackMsg.destory();
        mgr.destroy();
    }

    /**
     * Undoes openSDK; the login stays, so the next openSDK goes straight to the main screen.
     */
    public void destroy() {
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        mgr.hasInit = false;
        EventBusUtil.unregister(mgr);
        EventBusUtil.unregister(this);
        if (mgr.mBackgroundHandlerThread != null) {
            mgr.mBackgroundHandlerThread.quitSafely();
            mgr.mBackgroundHandlerThread = null;
            mgr.mBackgroundHandler = null;
        }
        sdkController = null;
        ticketLoginPending = false;
    }

    /**
     * A login while the SDK shows the phone-login screen (or nothing yet) leads to the main
     * screen; a ticket refresh under an open main screen changes nothing on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        ticketLoginPending = false;
        if (sdkController == null) {
            return;
        }
        android.app.DialogFragment top = DialogFragmentManager.getLastFragment();
        if (top == null || top instanceof LivePhoneLoginDialogFragment) {
            if (top != null) {
                top.dismissAllowingStateLoss();
            }
            sdkController.openMainActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginFailEvent event) {
        if (ticketLoginPending) {
            ticketLoginPending = false;
            sendTicketExpired(event.getString("reason"));
        }
    }

    /**
     * Screens that need a user close themselves (LoginErrorHandler); the user logs in again on
     * the phone-login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        if (sdkController != null && DialogFragmentManager.getLastFragment() != null) {
            PageRouter.openPhoneLogin();
        }
    }

    private void sendTicketExpired(String reason) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.TICKET_EXPIRED_EVENT)
                .put(SdkConstants.REASON, reason)
                .addCallbackLabel()
                .build());
    }

    private static String reply(String func, boolean success, String reason) {
        SdkCallBackMsg msg = SdkCallBackMsg.obtain()
                .put(SdkConstants.FUNC, func)
                .put(SdkConstants.STATE, success ? SdkConstants.RESULT_SUCCESS : SdkConstants.RESULT_FAIL);
        if (!success) {
            msg.put(SdkConstants.REASON, reason);
        }
        return msg.build();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CCRecordLiveSDKMgr.getInstance().mHandler.post(runnable);
        }
    }
}
