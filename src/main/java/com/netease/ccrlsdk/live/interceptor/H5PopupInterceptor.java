/*
 * Asks the server over TCP for a pre-live notice for this user and game type. The shared
 * TcpStepInterceptor handler passes a successful reply to onResult, which opens the notice URL
 * when there is one and then lets the chain continue.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.utils.thread.ThreadUtil;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRoomController;
import com.netease.ccrlsdk.utils.PageRouter;

import org.json.JSONObject;

/**
 * Shows the server's notice page before the live, when it has one, in the in-SDK browser.
 */
public final class H5PopupInterceptor extends TcpStepInterceptor {

    @Override
    public void intercept(Callback callback) {
        LiveRoomController.getInstance().queryH5Popup(tag, UserConfig.getUserIntUID(), LiveInfoManager.getInstance().gameType, handler(callback));
    }

    @Override
    void onResult(JSONObject reply, final Callback callback) {
        // optString gives an empty string for a missing key, so a reply without url just continues
        // the chain without opening a page.
        final String url = reply.optString("url");
        final String title = reply.optString("title");
        // Posted through ThreadUtil; success is reported after the browser call whether or not a
        // page was opened.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (!url.isEmpty()) {
                    PageRouter.openBrowser(url, title);
                }
                callback.onSuccess();
            }
        });
    }
}
