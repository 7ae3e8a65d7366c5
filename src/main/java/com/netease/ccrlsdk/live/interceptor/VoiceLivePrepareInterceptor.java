/*
 * Checks the voice-live chat numbers held in LiveInfoManager locally, without a server call. Each
 * number must be empty or all digits; otherwise the chain fails with a tip that cannot be retried.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Checks the game's voice-live options before the channel is joined: the main and sub chat
 * numbers, when given, must be numbers.
 */
public final class VoiceLivePrepareInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        LiveInfoManager li = LiveInfoManager.getInstance();
        if (isNumberOrEmpty(li.mainChatNumber) && isNumberOrEmpty(li.subChatNumber)) {
            callback.onSuccess();
        } else {
            CLog.i("OpenLiveInterceptorChain", "VoiceLivePrepareInterceptor bad config:" + li.mainChatNumber + "/" + li.subChatNumber);
            // canRetry is false because a retry would read the same values unless they are changed
            // first.
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_voice_config_invalid), true, false);
        }
    }

    private static boolean isNumberOrEmpty(String s) {
        // "\\d+" needs at least one digit and nothing else, so "123" passes while "12a" and "-1"
        // fail; an empty value is accepted through NumberParser.isEmpty.
        return NumberParser.isEmpty(s) || s.matches("\\d+");
    }

    @Override
    public void release() {
    }
}
