/*
 * Start-live step that asks the server for the voice mode of the current channel. Unless the mode
 * is 3, it makes a second request, checkChannelModeToMicSpeech, before passing. Both requests use
 * one tag, so release cancels either of them. A null response, a non-zero result or a timeout
 * fails the step. Server-side failures pass on the response's reason field as the tip.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;

import org.json.JSONObject;

// 检查当前频道的语音模式
public final class ChannelModeInterceptor implements Interceptor {

    /**
     * Starts at 3 and keeps that value when modeMap is missing or lacks the channel, so a missing
     * entry skips the second check. Each chain start creates a new instance, so the value is not
     * carried between starts.
     */
    int channelMode = 3;

    @Override
    public void intercept(final Interceptor.Callback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor check channel mode");
        LiveRoomController.getInstance().getChannelVoiceMode("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
            @Override
            public final void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                if (jsonData != null && jsonData.mJsonData != null) {
                    CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor getChannelVoiceMode->" + jsonData.mJsonData);
                    if (jsonData.mJsonData.optInt("result") == 0) {
                        JSONObject json = jsonData.mJsonData.optJSONObject("modeMap");
                        if (json != null) {
                            // modeMap is keyed by the channel id as text. Example: modeMap
                            // {"200":1} with channelId 200 sets channelMode to 1 and leads to the
                            // second request, while {"201":1} leaves it at 3 and the step passes.
                            channelMode = json.optInt(String.valueOf(LiveInfoManager.getInstance().channelId), channelMode);
                        }
                        //检查联麦频道
                        if (channelMode != 3) {
                            LiveRoomController.getInstance().checkChannelModeToMicSpeech("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
                                @Override
                                public final void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                                    if (jsonData != null && jsonData.mJsonData != null) {
                                        CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech onResponse jsonData =%s", jsonData.mJsonData);
                                        int result = jsonData.mJsonData.optInt("result");
                                        if (result == 0) {
                                            // Success is posted through ThreadUtil.post, while the
                                            // failure branches call the callback directly from the
                                            // response handler.
                                            ThreadUtil.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess();
                                                }
                                            });
                                        } else {
                                            // A missing reason field gives an empty tip, since
                                            // optString returns "" in that case.
                                            String tip = jsonData.mJsonData.optString("reason");
                                            callback.onFail(tip, true, true);
                                        }
                                    } else {
                                        callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request, new Object[0]), true, true);
                                    }
                                }

                                @Override
                                public final void onTimeout(String requestTag, short sid, short cid) {
                                    super.onTimeout(requestTag, sid, cid);
                                    CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech time out");
                                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_time_out, new Object[0]), true, true);
                                }
                            });
                        } else {
                            ThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    } else {
                        String tip = jsonData.mJsonData.optString("reason");
                        callback.onFail(tip, true, true);
                    }
                } else {
                    callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_err_request, new Object[0]), true, true);
                }
            }

            @Override
            public final void onTimeout(String requestTag, short sid, short cid) {
                super.onTimeout(requestTag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor time out");
                callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_time_out, new Object[0]), true, true);
            }
        });
    }

    @Override
    public final void release() {
        // Cancels by the shared tag, which covers both the mode query and the mic-speech check.
        LiveRoomController.getInstance().cancel("CheckChannelModeInterce");
    }

}
