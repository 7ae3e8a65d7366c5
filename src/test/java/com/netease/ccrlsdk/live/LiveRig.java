package com.netease.ccrlsdk.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import ccserver.CCGameServer;
import ccserver.LiveService;
import ccserver.NetRig;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrlsdk.live.engine.LiveEngine;
import com.netease.ccrlsdk.live.interceptor.InterceptorChain;
import com.netease.ccrlsdk.live.model.LiveStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Test rig of the live issues: a game activity, the TCP stand-in with the live service, a logged-in
 * anchor allowed to live (contract signed, adult, mic and float window granted), fresh live state.
 */
public final class LiveRig {
    public static final int UID = 4242;
    public static final int CCID = 88001;

    public final Activity activity;
    public final CCGameServer server;
    public final LiveService live = new LiveService();
    public final LiveService.User anchor;

    public LiveRig() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.init(activity);
        server = NetRig.tcp();
        live.install(server);
        NetRig.loginAs(UID);
        anchor = live.putUser(UID, CCID, "主播甲");
        UserInfoManager.getInstance().uid = String.valueOf(UID);
        UserInfoManager.getInstance().ccid = String.valueOf(CCID);
        UserInfoManager.getInstance().userDetail.nickname = anchor.nickname;
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setCanLiveForSignAgreement(true);
        RealNameConfig.setAdultStatus(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);

        LiveInfoManager li = LiveInfoManager.getInstance();
        li.liveStatus = LiveStatus.LIVE_PREVIEW;
        li.isVoiceLive = false;
        li.roomId = 0;
        li.channelId = null;
        li.liveId = null;
        li.setFansCount(0);
        LiveEngine.getInstance().release();
        MediaProjectionHolder.getInstance().projectionCallback = null;
        OpenLiveChain.lastStatus = 0;
    }

    /** Records the chain's end: "success" or the fail tip. */
    public static final class Result implements InterceptorChain.Callback {
        public volatile String end;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            end = "success";
        }

        @Override
        public void onFail(String tip, boolean showTip, boolean canRetry) {
            end = tip;
        }
    }
}
