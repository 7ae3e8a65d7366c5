/*
 * Shows a web page inside an SDK dialog with a progress bar, title bar and share button. show()
 * packs a URL and title into the arguments and launches the dialog on the top activity.
 * onViewCreated reads those arguments, or a BannerInfo when present, wires a WebHelper and two web
 * clients, and loads the URL built by ApiClient. BannerWebViewClient redirects special URLs and,
 * after each page load, fills in missing share text and the title. The top back button walks web
 * history before closing, while the hardware back key closes straight away.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.api.ApiClient;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.FragmentLauncher;
import com.netease.cc.common.ui.UiHelper;
import com.netease.cc.model.BannerInfo;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.ExitHelper;
import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebHelperListener;

public class BrowserDialogFragment extends BaseSDKDialogFragment {

    private WebView webView;
    private TextView titleView;
    private View closeButton;
    private ProgressBar progressBar;
    private Button shareButton;

    private int shareEnabled;
    private String shareTitle;
    private String shareDetail;
    private String linkUrl;
    private WebHelper webHelper;
    private String titleText;


    /**
     * Does nothing when there is no top activity; only the link URL and title text are passed, so
     * the other keys read in onViewCreated take their defaults.
     */
    public static void show(String linkUrl, String titleText) {
        if (AppContextHolder.getTopActivity() != null) {
            BrowserDialogFragment dialogFragment = new BrowserDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("linkurl", linkUrl);
            bundle.putString("title_text", titleText);
            dialogFragment.setArguments(bundle);
            FragmentLauncher.launch(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), dialogFragment);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        webView = findView(R.id.webview_banner);
        progressBar = findView(R.id.progress_webload);
        ImageView backButton = findView(R.id.ccrlsdk_btn_topback);
        titleView = findView(R.id.ccrlsdk_text_toptitle);
        closeButton = findView(R.id.btn_close);
        shareButton = findView(R.id.btn_share);

        try {
            // A BannerInfo under BANNER_INFO takes priority and leaves titleText null, so the
            // page's own title is shown; missing arguments or a bad cast are caught and logged,
            // and setup continues with whatever fields were set.
            BannerInfo bannerInfo = (BannerInfo) getArguments().getSerializable("BANNER_INFO");
            if (bannerInfo != null) {
                linkUrl = bannerInfo.mLinkUrl;
                shareEnabled = bannerInfo.mShare_enabled;
                shareTitle = bannerInfo.mShareTitle;
                shareDetail = bannerInfo.mShareDetail;
            } else {
                linkUrl = bundle.getString("linkurl");
                shareTitle = bundle.getString("title");
                titleText = bundle.getString("title_text");
                shareDetail = bundle.getString("description");
                // An absent share_enabled gives 0, which keeps the share button hidden; an absent
                // title_visibility gives true.
                shareEnabled = bundle.getInt("share_enabled", 0);

                boolean isTitleVisiblity = bundle.getBoolean("title_visibility", true);

                RelativeLayout titleConfigLayout = findView(R.id.layout_common_top);
                if (titleConfigLayout != null)
                    titleConfigLayout.setVisibility(isTitleVisiblity ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Log.e("BrowserDialogFragment", e, false);
        }

        // webHelper is created only here; onDestroy skips it when the view was never created.
        webHelper = new WebHelper(getActivity(), webView);
        webHelper.registerHandle();
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new BannerWebViewClient());
        webHelper.setWebHelperListener(webHelperListener);

        backButton.setOnClickListener(backClickListener);
        closeButton.setOnClickListener(closeClickListener);
        shareButton.setOnClickListener(noopClickListener);

        // linkUrl passes through ApiClient.buildUrl before loading; it stays null if no argument
        // supplied it.
        WebHelper.webViewLoadUrl(webView, ApiClient.buildUrl(linkUrl));
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps back through the web history first and dismisses only when there is no earlier
            // page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismissAllowingStateLoss();
            }
        }
    };

    private WebHelperListener webHelperListener = new WebHelperListener() {

        @Override
        public void onExit() {
            super.onExit();
            // Reached through WebHelper when the page asks to exit; the listener's own handling
            // runs before the dialog is dismissed.
            dismissAllowingStateLoss();
        }
    };


    private final View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //share button has no click action
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CLog.i("BrowserDialogFragment", "mBtnCloseClickListener click doExit");
            // Unlike the back paths, this ends through ExitHelper.doExit rather than dismissing
            // only this dialog.
            ExitHelper.doExit();
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_activity_banner;
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, hiding loading and unregistering from the event bus,
        // before the WebHelper is released.
        super.onDestroy();
        if (webHelper != null) {
            webHelper.destroy();
        }
    }

    @Override
    public final void onExitRequested() {
        // The hardware back key closes the dialog directly, without walking the web history as the
        // top back button does.
        dismissAllowingStateLoss();
    }

    final class ProgressChromeClient extends WebChromeClient {

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets it, so a
            // new load reporting 10 after a finished page brings the bar back at 10.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public final class BannerWebViewClient extends WebViewClient {

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            //如果添加了此句代码，当https 页面证书验证失败时，会提示 page can't open
            handler.cancel();
        }

        //让html的回调接收回来,，最后返回true-->表示webview不加载了,否则还会去掉onPageStarted去加载真正的跳转链接
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (NumberParser.isNotEmpty(url)) {
                //处理QQ分享
                if (url.startsWith("mqqopensdkapi://")) {
                    // QQ scheme links are handed to UiHelper.handleSchemeUrl, whose result decides
                    // whether the WebView skips the URL.
                    return UiHelper.handleSchemeUrl(getActivity(), url);
                }

                //判断是否为下载安装包
                if (NumberParser.isNotEmpty(url) && url.endsWith(".apk")) {

                    // URLs ending in .apk open through an ACTION_VIEW intent so another app
                    // handles them, and returning true keeps the WebView from loading them.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Any other non-empty URL is loaded through WebHelper.webViewLoadUrl in the same
                // view before returning false.
                WebHelper.webViewLoadUrl(view, url);
            }
            return false;
        }


        @Override
        public final void onPageFinished(WebView view, String url) {


            // Missing share text is filled from the page title; shareDetail falls back to
            // shareTitle only inside this branch, so a given title with an empty detail leaves the
            // detail empty.
            if (NumberParser.isEmpty(shareTitle)) {
                //如果网页没有给title，则使用网页的标题作为title
                if (NumberParser.isNotEmpty(view.getTitle())) {
                    shareTitle = view.getTitle();
                } else {
                    shareTitle = "";
                }

                if (NumberParser.isEmpty(shareDetail)) {
                    shareDetail = shareTitle;
                }
            }
            // A title passed in the arguments wins over the page title; without either, the title
            // is set to an empty string.
            titleView.setText(titleText == null ? (NumberParser.isNotEmpty(view.getTitle()) ? view.getTitle() : "")
                    : titleText);

            // Only the value 1 shows the share button; 0 or any other value hides it after each
            // page load.
            if (shareEnabled == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }

        }
    }
}
