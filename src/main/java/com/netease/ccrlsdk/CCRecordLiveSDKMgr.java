/*
 * Process-wide singleton holding the host game activity, the init config and a CCSDKController
 * that receives control strings from the game. It owns a main-thread handler plus a background
 * HandlerThread started by initHandler, and it reacts to config-update events by refreshing the
 * game gift config. Events headed back to the game leave through onEventCallBack. It forwards them
 * only once hasInit is set and a config with a callback is present.
 */
package com.netease.ccrlsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.netease.cc.config.ConfigUpdateEvent;
import com.netease.cc.config.GameGiftConfigManager;
import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Public Api for Game.
 */
public class CCRecordLiveSDKMgr {
    public Activity mGameActivity;
    public Context mContext;

    FragmentActivity mMainActivity;
    Activity mTopActivity;
    Handler mBackgroundHandler;
    HandlerThread mBackgroundHandlerThread;
    LiveSDKInitConfig liveSdkInitConfig;
    String gameRoleInfo;

    CCLiveSDKCallback ccLiveSDKCallback;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    private CCSDKController ccSDKController = new CCSDKController();

    public static final String TAG = "CCRecordLiveSDKMgr";

    @SuppressLint("StaticFieldLeak")
    private static CCRecordLiveSDKMgr mInstance = new CCRecordLiveSDKMgr();
    boolean hasInit = false;


    public void setContext(@NotNull Activity activity) {
        this.mGameActivity = activity;
        this.mContext = activity.getApplicationContext();
    }

    public void setCcLiveSdkCallback(final CCLiveSDKCallback ccLiveSdkCallback) {
        this.ccLiveSDKCallback = ccLiveSdkCallback;
    }

    public static CCRecordLiveSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new CCRecordLiveSDKMgr();
        }
        return mInstance;
    }

    public String controllSDK(String param) {
        return ccSDKController.control(param);
    }

    public boolean hasInitSDK() {
        return hasInit;
    }

    void destroy() {
        ccSDKController.destroy();
    }

    public boolean isUnisdkTargetTicketType(int ticketType) {
        return CCSDKController.isUnisdkTargetTicketType(ticketType);
    }

    void initHandler() {
        // Each call starts a new thread and replaces both references; it must run before
        // mBackgroundHandler is used, which is null until then.
        mBackgroundHandlerThread = new HandlerThread(TAG);
        mBackgroundHandlerThread.start();
        mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConfigUpdateEvent event) {
        // Delivered on the main thread; any key other than game_gift_config is ignored.
        if ("game_gift_config".equals(event.key)) {
            GameGiftConfigManager.refresh();
        }
    }

    boolean isDebugMode() {
        // No config yet counts as debug, so calls made before initialisation see true.
        if (liveSdkInitConfig == null) {
            return true;
        } else {
            return liveSdkInitConfig.isDebug;
        }
    }

    public String getGameRoleInfo() {
        return gameRoleInfo;
    }

    public LiveSDKInitConfig getLiveSdkInitConfig() {
        return liveSdkInitConfig;
    }

    public CCSDKController getCcSDKController() {
        return ccSDKController;
    }

    public void onEventCallBack(String json) {
        // Reads state from the singleton rather than from this instance; when any check fails, the
        // JSON is dropped without logging.
        CCRecordLiveSDKMgr instance = getInstance();
        if (instance.hasInit && instance.liveSdkInitConfig != null &&
                instance.liveSdkInitConfig.CCLiveSDKCallback != null) {
            CLog.i(TAG, "onEventCallback : " + json);
            instance.liveSdkInitConfig.CCLiveSDKCallback.onEventCallBack(json);
        }
    }

}
