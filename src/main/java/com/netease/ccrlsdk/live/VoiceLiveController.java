/*
 * Sends voice-live requests through the TCP helper and reacts to event-bus messages. Audio-capture
 * commands from the SDK bridge trigger a fresh voice-node request while a voice live runs, and
 * timeouts of service 546 are logged by command id. The singleton registers itself on the event
 * bus in its constructor, so it receives events only after getInstance has been called once.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.EventBusUtil;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public final class VoiceLiveController {
    private static VoiceLiveController instance = null;

    private VoiceLiveController(){
        EventBusUtil.register(this);
    }

    public static VoiceLiveController getInstance(){
        if (instance == null){
            instance = new VoiceLiveController();
        }
        return instance;
    }

    /**
     * Sends {vad:1, from, nodetype} as sid 530, cid 7 under the given tag. If building the JSON
     * fails, the error is logged and nothing is sent, so the handler is never called.
     */
    public static void sendVoiceLiveRequest(String requestTag, TcpResponseHandler responseCallback){
        JsonData jsonData = JsonData.obtain();
        try{
            jsonData.mJsonData.put("vad", 1);
            jsonData.mJsonData.put("from", "cc_audio_live_sdk");
            jsonData.mJsonData.put("nodetype","audionode");
            TcpHelper.getInstance().send(requestTag, (short) 530, (short) 7, jsonData, true, false, responseCallback);
        }catch (JSONException e){
            Log.e("VoiceLiveTcp", e.getMessage(), false);
        }
    }

    /**
     * The game's restartAudioCapture / autoRetryAudioCapture: while a voice live runs, the voice
     * node is asked again to carry it. False when no voice live runs.
     */
    public final boolean restartAudioCapture(){
        LiveInfoManager li = LiveInfoManager.getInstance();
        if (!li.isVoiceLive || !li.isLiving()){
            return false;
        }
        // Returns true as soon as the request is sent, not when the reply arrives. The reply is
        // only logged.
        sendVoiceLiveRequest("restartAudioCapture", new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
                Log.i("VoiceLiveTcp", "restart voice live: " + data, true);
            }
        });
        return true;
    }

    public static void stopVoiceLive(int channelId){
        JsonData jsonData = JsonData.obtain();
        try{
            jsonData.mJsonData.put("cid", channelId);
            // Sent as sid 546, cid 2 with no handler. A timeout shows up only through the
            // TCPTimeoutEvent subscriber below, which logs it under case 2.
            TcpHelper.getInstance().send("stopVoiceLive", (short) 546, (short) 2, jsonData, true, false, null);
        }catch (JSONException ex){
            Log.i("VoiceLiveTcp","stopVoiceLive error : " + ex, false);
        }
    }

    /**
     * The game's audio commands, handed on by CCSDKController.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SdkControllEvent event){
        // All three commands lead to the same restart. Its boolean result is logged, where false
        // means no voice live was running.
        if (SdkConstants.MethodId.RESTART_AUDIO_CAPTURE.equals(event.methodName)
                || SdkConstants.MethodId.AUTO_RETRY_AUDIO_CAPTURE.equals(event.methodName)
                || SdkConstants.MethodId.AUDIO_TICKET_NEED_REFRESH.equals(event.methodName)){
            Log.i("VoiceLiveTcp", event.methodName + " restarted:" + restartAudioCapture(), true);
        }
    }

    /**
     * Runs on a background thread and only logs. Commands of service 546 other than 1 to 5, and
     * all other services, are ignored; this includes the 530/7 request of sendVoiceLiveRequest.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(TCPTimeoutEvent event){
        if (event.sid == 546){
            switch (event.cid){
                case 1:
                    Log.e("VoiceLiveTcp", "start voice live timeout!!!", true);
                    break;
                case 2:
                    Log.e("VoiceLiveTcp", "stop voice live timeout!!!" , true);
                    break;
                case 3:
                    Log.e("VoiceLiveTcp", "fetch voice live state timeout!!!", true);
                    break;
                case 4:
                    Log.e("VoiceLiveTcp", "update anchor poster timeout!!!", true);
                    break;
                case 5:
                    Log.e("VoiceLiveTcp", "fetch anchor poster timeout!!!", true);
                    break;
            }
        }
    }
}
