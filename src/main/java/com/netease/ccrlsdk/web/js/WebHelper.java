/*
 * Connects a WebView to native code. registerHandle turns on JavaScript and DOM storage and
 * exposes a Bridge whose call method forwards to handle. handle answers each call at once with a
 * JSON string: closeWindow posts the listener's onExit to the UI thread, and getUserInfo reads the
 * current user. destroy clears the listener, bridge, WebView and activity; after it,
 * registerHandle returns early and closeWindow no longer reaches a listener. webViewLoadUrl is a
 * static helper that either loads a url or runs script.
 */
package com.netease.ccrlsdk.web.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.UserInfoManager;
import com.netease.cc.utils.text.NumberParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS bridge of the in-SDK browser: pages call window.ccrlsdk.call(method, json). "closeWindow"
 * asks the host to close (WebHelperListener.onExit on the main thread), "getUserInfo" answers
 * the logged-in user's uid, ccid and nickname.
 */
public class WebHelper {
    public static final String JS_NAME = "ccrlsdk";

    private Activity activity;
    private WebView webView;
    private WebHelperListener listener;

    public WebHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void registerHandle() {
        // Without a WebView nothing is exposed, so pages get no bridge.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), JS_NAME);
    }

    public void setWebHelperListener(WebHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Runs a bridge call; the answer (a JSON string) goes back to the page as the call's return.
     */
    String handle(String method, String params) {
        CLog.i("WebHelper", "js call " + method + " " + params);
        if ("closeWindow".equals(method)) {
            if (activity != null) {
                // Bridge calls arrive on a WebView background thread, so onExit is posted to the
                // UI thread; the page gets result 0 before onExit has run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs, because destroy may have cleared the
                        // listener after the post.
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                });
            }
            return "{\"result\":0}";
        }
        if ("getUserInfo".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                UserInfoManager user = UserInfoManager.getInstance();
                json.put("result", 0);
                json.put("uid", user.uid);
                json.put("ccid", user.ccid);
                // JSONObject.put with a null value removes the key, so a user without details gets
                // a reply with no nickname.
                json.put("nickname", user.userDetail == null ? null : user.userDetail.nickname);
            } catch (JSONException e) {
                // After a JSON error the reply still holds the keys put before it failed.
                CLog.e("WebHelper", e);
            }
            return json.toString();
        }
        // Any other method name, including null, gets result -1.
        return "{\"result\":-1,\"reason\":\"unknown method\"}";
    }

    public void destroy() {
        listener = null;
        if (webView != null) {
            // Removed before the view is destroyed, so the page can no longer reach handle.
            webView.removeJavascriptInterface(JS_NAME);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        activity = null;
    }

    /**
     * Loads a page; a "javascript:" url runs in the current page. An empty url loads nothing.
     */
    public static void webViewLoadUrl(WebView webView, String url) {
        if (webView == null || NumberParser.isEmpty(url)) {
            return;
        }
        // The prefix is stripped and the rest runs in the current page, so "javascript:foo()" runs
        // "foo()"; its result is dropped.
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }

    final class Bridge {
        @JavascriptInterface
        public String call(String method, String params) {
            return handle(method, params);
        }
    }
}
