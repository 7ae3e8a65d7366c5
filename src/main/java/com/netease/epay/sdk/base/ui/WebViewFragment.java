/*
 * Shows a web page in a WebView under an optional title bar and bridges page scripts to native
 * handlers. newInstance stores the display options, the URL or form HTML, and the headers in
 * arguments, and adds extra handlers to a map that already holds getDeviceInfo and openOuterAPP.
 * onCreateView builds the layout, exposes JsBridge under the epaysdk name, and loads either the
 * URL or the form. A script call is posted to the main thread and parsed in dispatch. dispatch
 * routes it by command to a FinanceHandler, and the reply goes back as a call to epaysdkOnResult
 * carrying the request's callbackId.
 */
package com.netease.epay.sdk.base.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.hybrid.handle.GetDeviceInfoHandler;
import com.netease.epay.sdk.base.hybrid.handle.OpenOuterAPPHandler;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页：打开 url，或载入要提交的表单页面；页面经 window.epaysdk.send(json) 发出指令，
 * json 为 {command, params, callbackId}，结果以 window.epaysdkOnResult(rep) 交回页面
 */
public class WebViewFragment extends FullSdkFragment {
    public static final String JS_BRIDGE_NAME = "epaysdk";
    /**
     * Evaluated as JS_RESULT_FUNC(json), so the page must define this global function.
     */
    private static final String JS_RESULT_FUNC = "window.epaysdkOnResult";

    private static final String KEY_NEED_TITLE = "isNeedTitle";
    private static final String KEY_TITLE_NAME = "titleName";
    private static final String KEY_NEED_SECOND_TITLE = "isNeedSecondTitle";
    private static final String KEY_NEED_BACK = "isNeedBack";
    private static final String KEY_HELP = "helpAddress";
    private static final String KEY_URL = "url";
    private static final String KEY_FORM = "postFormData";
    private static final String KEY_HEADERS = "extraHeaders";

    /**
     * Keyed by command name. Extra handlers from newInstance are put after the constructor runs,
     * so they replace built-in handlers with the same name; because they are not in the arguments,
     * they live only on this instance.
     */
    private final Map<String, FinanceHandler> handlers = new HashMap<>();
    /**
     * JavascriptInterface methods run on a WebView background thread; this handler moves dispatch
     * to the main thread, where the WebView may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private ActivityTitleBar titleBar;

    /**
     * @param extraHeaders  打开 url 时附加的请求头，可为 null
     * @param extraHandlers 本页另外支持的指令，可为 null
     */
    public static WebViewFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle,
                                              boolean isNeedBack, String helpAddress, String url, String postFormData,
                                              HashMap<String, String> extraHeaders, Map<String, FinanceHandler> extraHandlers) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_TITLE, isNeedTitle);
        bundle.putString(KEY_TITLE_NAME, titleName);
        bundle.putBoolean(KEY_NEED_SECOND_TITLE, isNeedSecondTitle);
        bundle.putBoolean(KEY_NEED_BACK, isNeedBack);
        bundle.putString(KEY_HELP, helpAddress);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_FORM, postFormData);
        // Stored as Serializable so the headers survive in the arguments; null is stored as is and
        // handled at load time.
        bundle.putSerializable(KEY_HEADERS, extraHeaders);
        fragment.setArguments(bundle);
        if (extraHandlers != null) {
            fragment.handlers.putAll(extraHandlers);
        }
        return fragment;
    }

    public WebViewFragment() {
        // The built-in handlers are added in the constructor, which also runs when the system
        // recreates the fragment, so they are present after a restore.
        handlers.put("getDeviceInfo", new GetDeviceInfoHandler());
        handlers.put("openOuterAPP", new OpenOuterAPPHandler());
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new ActivityTitleBar(getContext());
        titleBar.setTitle(args.getString(KEY_TITLE_NAME));
        titleBar.setSubtitleShow(args.getBoolean(KEY_NEED_SECOND_TITLE));
        // INVISIBLE hides the back icon but keeps its space in the title bar.
        titleBar.findViewById(com.netease.epay.sdk.base.R.id.ivBack)
                .setVisibility(args.getBoolean(KEY_NEED_BACK) ? View.VISIBLE : View.INVISIBLE);
        final String help = args.getString(KEY_HELP);
        titleBar.setRightShow(!TextUtils.isEmpty(help));
        // The listener is always set; the icon is shown only when a help address exists.
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getContext(), help);
            }
        });
        // When hidden, the bar is still built and configured; GONE removes it from layout, so the
        // WebView takes the full height.
        titleBar.setVisibility(args.getBoolean(KEY_NEED_TITLE) ? View.VISIBLE : View.GONE);
        root.addView(titleBar);

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 没有指定标题时用网页标题
                if (TextUtils.isEmpty(args.getString(KEY_TITLE_NAME))) {
                    titleBar.setTitle(title);
                }
            }
        });
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        // Height 0 with weight 1 makes the WebView fill whatever space the title bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        String url = args.getString(KEY_URL);
        // When both a URL and form data are given, the URL wins.
        if (!TextUtils.isEmpty(url)) {
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) args.getSerializable(KEY_HEADERS);
            // loadUrl gets an empty map when no headers were passed.
            webView.loadUrl(url, headers != null ? headers : new HashMap<String, String>());
        } else {
            // 表单页面载入后自行提交
            webView.loadDataWithBaseURL(null, args.getString(KEY_FORM), "text/html", "utf-8", null);
        }
        return root;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean backKeyAction() {
        // Back first walks the page history; after two in-page navigations, two presses go back
        // before the fragment's own back behaviour runs.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.backKeyAction();
    }

    @Override
    public void onDestroyView() {
        // Removes the bridge and destroys the WebView; with webView set to null, replies that
        // arrive later skip evaluation.
        if (webView != null) {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * 按指令名交给对应的 FinanceHandler；在主线程处理
     */
    void dispatch(String request) {
        // Invalid JSON is logged and dropped, and the page gets no reply because no callbackId
        // could be read.
        final JSONObject json;
        try {
            json = new JSONObject(request);
        } catch (Exception e) {
            LogUtil.e("bad js request: " + request);
            return;
        }
        // A missing command or callbackId becomes an empty string, and an empty command finds no
        // handler.
        final String command = json.optString("command");
        final String callbackId = json.optString("callbackId");
        final JsCallback callback = new JsCallback() {
            @Override
            public void confirm(FinanceRep rep) {
                // The reply carries the request's callbackId so the page can match it to its
                // request; a request with callbackId 7 gets a reply whose callbackId is "7".
                JSONObject result = rep.toJSONObject();
                LogicUtil.jsonPut(result, "callbackId", callbackId);
                if (webView != null) {
                    // The result JSON is inlined as the literal argument of the script call.
                    webView.evaluateJavascript(JS_RESULT_FUNC + "(" + result + ")", null);
                }
            }
        };
        FinanceHandler handler = handlers.get(command);
        if (handler == null) {
            // An unknown command still gets a reply, built with -1 and the command name, so the
            // page is not left waiting.
            FinanceRep rep = FinanceRep.createRep(-1, command);
            rep.msg = "unsupported command";
            callback.confirm(rep);
            return;
        }
        // params is null when the request has none; the handler gets the live WebView, the host
        // activity and the reply callback.
        handler.handle(webView, getActivity(), command, json.optJSONObject("params"), callback);
    }

    private class JsBridge {
        @JavascriptInterface
        public void send(final String request) {
            // Moves the work off the bridge thread; request is final so the runnable can use it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(request);
                }
            });
        }
    }
}
