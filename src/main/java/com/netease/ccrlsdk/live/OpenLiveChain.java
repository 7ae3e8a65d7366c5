/*
 * Builds and launches the chain of start-live checks for three entry points: a full screen-capture
 * start, a short start without device or permission checks, and a voice-only start. Each entry
 * point stores its arguments in the LiveInfoManager singleton, releases and clears the
 * interceptors left from the previous run, and fills the shared list in a fixed order. It then
 * hands the list to a new InterceptorChain. The caller's callback gets onStart first and is
 * attached to the chain before start is called. The static lastStatus is reset at each start.
 */
package com.netease.ccrlsdk.live;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.cc.common.config.JsonTableConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.interceptor.AdultCheckInterceptor;
import com.netease.ccrlsdk.live.interceptor.AudioDeviceInterceptor;
import com.netease.ccrlsdk.live.interceptor.AvSdkInterceptor;
import com.netease.ccrlsdk.live.interceptor.ChannelModeInterceptor;
import com.netease.ccrlsdk.live.interceptor.EntertainLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.H5PopupInterceptor;
import com.netease.ccrlsdk.live.interceptor.ImConnectionInterceptor;
import com.netease.ccrlsdk.live.interceptor.Interceptor;
import com.netease.ccrlsdk.live.interceptor.InterceptorChain;
import com.netease.ccrlsdk.live.interceptor.JoinChannelInterceptor;
import com.netease.ccrlsdk.live.interceptor.JoinImInterceptor;
import com.netease.ccrlsdk.live.interceptor.LivePermissionInterceptor;
import com.netease.ccrlsdk.live.interceptor.LivingCheckInterceptor;
import com.netease.ccrlsdk.live.interceptor.MediaProjectionInterceptor;
import com.netease.ccrlsdk.live.interceptor.NetworkCheckInterceptor;
import com.netease.ccrlsdk.live.interceptor.PermissionHistoryInterceptor;
import com.netease.ccrlsdk.live.interceptor.PermissionInterceptor;
import com.netease.ccrlsdk.live.interceptor.PreLiveCheckInterceptor;
import com.netease.ccrlsdk.live.interceptor.ScreenLiveSupportInterceptor;
import com.netease.ccrlsdk.live.interceptor.SimpleLiveFinishInterceptor;
import com.netease.ccrlsdk.live.interceptor.StartLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.VoiceLiveFinishInterceptor;
import com.netease.ccrlsdk.live.interceptor.VoiceLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.VoiceLivePrepareInterceptor;
import com.netease.ccrlsdk.live.interceptor.VoiceMonitorInterceptor;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenLiveChain {
    /**
     * Reset to 0 at the start of every flow. Because it is static, one value is shared by all
     * instances.
     */
    public static int lastStatus = 0;

    /**
     * Holds the interceptors of the latest run. Every start method reuses this one list, so
     * resetInterceptorList has to run before new entries are added.
     */
    private List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Synchronized, so two full or voice starts on the same instance cannot interleave while they
     * rebuild the shared list.
     */
    public final synchronized void startLive(Object context, String gameType, String title, LiveInfoManager.LiveQuality quality, @Nullable InterceptorChain.Callback callback) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .addCallbackLabel()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.BTN_BEGIN_LIVE_PRESS_EVENT)
                .build());
        lastStatus = 0;

        // Runs before gameType is stored in LiveInfoManager and reads the argument directly. It
        // may set LiveInfoManager.sysAudioSwitchable for this game type.
        dealWithConfigJson(gameType);

        LiveInfoManager.getInstance().gameType = gameType;
        LiveInfoManager.getInstance().title = title;
        LiveInfoManager.getInstance().quality = quality;

        // Releases the previous run's interceptors before refilling, so their outstanding requests
        // are cancelled first. For example, ChannelModeInterceptor cancels its tagged request.
        resetInterceptorList();
        // The list order is the order handed to InterceptorChain: network and IM checks, Android
        // version and pre-live checks, overlay and audio permission, AV setup, channel and IM
        // join, the live checks, the start itself, then screen capture and voice monitoring.
        interceptors.add(new NetworkCheckInterceptor());
        interceptors.add(new ImConnectionInterceptor());
        interceptors.add(new LivePermissionInterceptor());
        interceptors.add(new ScreenLiveSupportInterceptor());
        interceptors.add(new PreLiveCheckInterceptor());
        interceptors.add(new PermissionInterceptor());// 检查悬浮窗权限
        interceptors.add(new AudioDeviceInterceptor());
        interceptors.add(new PermissionHistoryInterceptor());
        interceptors.add(new AvSdkInterceptor());
        interceptors.add(new H5PopupInterceptor());
        JoinChannelInterceptor joinChannelInterceptor = new JoinChannelInterceptor();
        // The full start joins with mode 1, while startVoiceLive uses mode 2.
        joinChannelInterceptor.mode = 1;
        interceptors.add(joinChannelInterceptor);
        interceptors.add(new JoinImInterceptor());
        interceptors.add(new LivingCheckInterceptor());
        interceptors.add(new ChannelModeInterceptor());
        interceptors.add(new StartLiveInterceptor());
        interceptors.add(new EntertainLiveInterceptor());
        // The context must be an Activity or an android.app.Fragment, or this step reports a
        // denial.
        interceptors.add(new MediaProjectionInterceptor(context)); //获取系统录屏权限
        interceptors.add(new VoiceMonitorInterceptor());
        LiveInfoManager li = LiveInfoManager.getInstance();
        CLog.i("OpenLiveInterceptorChain", "click startLive-->title:" + li.getTitle() + " gameType:" + gameType + " quality:" + quality + " interceptorList.size:" + interceptors.size());
        // When userDetail is null, the log shows a fixed not-logged-in text instead of a nickname.
        CLog.i("OpenLiveInterceptorChain",
                "userinfo-->uid:" + UserInfoManager.getInstance().uid +
                        " ccid:" + UserInfoManager.getInstance().ccid +
                        " nickName:" + (UserInfoManager.getInstance().userDetail == null ? "未登录" : UserInfoManager.getInstance().userDetail.nickname)
        );
        InterceptorChain chain = new InterceptorChain(interceptors);
        // A null callback is allowed: onStart is skipped and the chain is given a null callback.
        if (callback != null) {
            callback.onStart();
        }
        chain.callback = callback;
        chain.start();
    }

    // 精简的开播流程，不做设备与权限检查
    public final void startSimpleLive(InterceptorChain.Callback callback) {
        lastStatus = 0;
        resetInterceptorList();
        interceptors.add(new NetworkCheckInterceptor());
        interceptors.add(new ImConnectionInterceptor());
        interceptors.add(new JoinImInterceptor());
        interceptors.add(new LivingCheckInterceptor());
        interceptors.add(new ChannelModeInterceptor());
        interceptors.add(new StartLiveInterceptor());
        // isVoiceLive is only read here, so it keeps whatever an earlier startVoiceLive or other
        // code set. In a voice session, the voice step is added before the finish step.
        if (LiveInfoManager.getInstance().isVoiceLive) {
            interceptors.add(new VoiceLiveInterceptor());
        }
        // Ends with SimpleLiveFinishInterceptor instead of the screen-capture and voice-monitor
        // steps of startLive.
        interceptors.add(new SimpleLiveFinishInterceptor());

        InterceptorChain chain = new InterceptorChain(interceptors);
        if (callback != null) {
            callback.onStart();
        }
        chain.callback = callback;
        chain.start();
    }

    /**
     * Unlike startLive, takes no context or quality, reads no config JSON, and marks the session
     * as voice live before building the chain.
     */
    public final synchronized void startVoiceLive(String gameType, String title, String mainChatNumber, String subChatNumber, String cateId, @Nullable InterceptorChain.Callback callback) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .addCallbackLabel()
                .put(SdkConstants.FUNC, SdkConstants.MethodId.BTN_BEGIN_LIVE_PRESS_EVENT)
                .build());
        lastStatus = 0;
        LiveInfoManager.getInstance().gameType = gameType;
        LiveInfoManager.getInstance().title = title;
        LiveInfoManager.getInstance().mainChatNumber = mainChatNumber;
        LiveInfoManager.getInstance().subChatNumber = subChatNumber;
        // Set to true here. Both startSimpleLive and VoiceLiveController.restartAudioCapture read
        // this flag.
        LiveInfoManager.getInstance().isVoiceLive = true;
        LiveInfoManager.getInstance().cateId = cateId;

        resetInterceptorList();
        interceptors.add(new NetworkCheckInterceptor());
        interceptors.add(new ImConnectionInterceptor());
        interceptors.add(new LivePermissionInterceptor());
        // Takes the place of the Android-version and overlay-permission checks of the full start.
        // This chain also has no screen-capture step.
        interceptors.add(new AdultCheckInterceptor());//检查是否成年
        interceptors.add(new PreLiveCheckInterceptor());

        interceptors.add(new AudioDeviceInterceptor());
        interceptors.add(new PermissionHistoryInterceptor());
        interceptors.add(new AvSdkInterceptor());
        interceptors.add(new VoiceLivePrepareInterceptor());
        JoinChannelInterceptor joinChannelInterceptor = new JoinChannelInterceptor();
        joinChannelInterceptor.mode = 2;
        interceptors.add(joinChannelInterceptor);
        interceptors.add(new JoinImInterceptor());
        interceptors.add(new LivingCheckInterceptor());
        interceptors.add(new ChannelModeInterceptor());
        interceptors.add(new StartLiveInterceptor());
        interceptors.add(new VoiceLiveInterceptor());
        interceptors.add(new VoiceLiveFinishInterceptor());

        LiveInfoManager li = LiveInfoManager.getInstance();
        CLog.i("OpenLiveInterceptorChain", "click startVoiceLive-->title:" + li.getTitle() + " gameType:" + gameType + " interceptorList.size:" + interceptors.size());
        CLog.i("OpenLiveInterceptorChain",
                "userinfo-->uid:" + UserInfoManager.getInstance().uid +
                        " ccid:" + UserInfoManager.getInstance().ccid +
                        " nickName:" + (UserInfoManager.getInstance().userDetail == null ? "未登录" : UserInfoManager.getInstance().userDetail.nickname)
        );
        InterceptorChain chain = new InterceptorChain(interceptors);
        if (callback != null) {
            callback.onStart();
        }
        chain.callback = callback;
        chain.start();
    }

    /**
     * Calls release on each old interceptor before clearing the list, so none keeps a live
     * request. An empty list is left untouched.
     */
    private void resetInterceptorList() {
        CLog.i("OpenLiveInterceptorChain", "resetInterceptorList");
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                interceptor.release();
            }
            interceptors.clear();
        }
    }

    /**
     * Looks the game type up in the gameType_v2 array of the android_ccrecordlivesdk_config_json
     * config value. On a match, it sets sysAudioSwitchable to the opposite of forceSysAudio, which
     * counts as false when absent. Example: config {"gameType_v2":["5"],"forceSysAudio":true} with
     * gameType "5" gives sysAudioSwitchable false. With gameType "6", or with an empty or missing
     * array, the flag is left as it was.
     */
    private void dealWithConfigJson(String gameType) {
        try {
            CLog.i("OpenLiveInterceptorChain", "start dealWithConfigJson: " + gameType);
            if (NumberParser.isEmpty(gameType)) {
                return;
            }
            String configJson = JsonTableConfig.getValue("android_ccrecordlivesdk_config_json");
            if (NumberParser.isEmpty(configJson)) {
                return;
            }
            CLog.i("OpenLiveInterceptorChain", "dealWithConfigJson: " + configJson);
            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray gameTypes = jsonObject.optJSONArray("gameType_v2");
            if (gameTypes != null && gameTypes.length() != 0) {
                boolean noContainAssignGameType = true;
                for (int i = 0; i < gameTypes.length(); i++) {
                    // Only string entries count, so a numeric entry 5 never matches the text "5".
                    if (gameTypes.get(i) instanceof String && TextUtils.equals(gameType, (String) gameTypes.get(i))) {
                        noContainAssignGameType = false;
                        break;
                    }
                }
                if (noContainAssignGameType) {
                    return;
                }

                boolean canForceIgnoreSysAudio = jsonObject.optBoolean("forceSysAudio", false);
                LiveInfoManager.getInstance().sysAudioSwitchable = !canForceIgnoreSysAudio;
            }
        } catch (Exception e) {
            // Malformed JSON or any other exception is only logged: sysAudioSwitchable stays
            // unchanged and the start carries on.
            CLog.e("dealWithConfigJson", e);
        }
    }

}
