/*
 * Opens a web page, or a page built from posted form data, in a WebViewFragment hosted by this
 * activity. Each launch variant puts the page settings into intent extras and records the caller's
 * stack trace in a static field, and onCreate reads the extras. getFirstFragment builds the
 * fragment, or, when there is neither a URL nor form data, shows an error dialog and reports the
 * failure with that trace. When the activity closes, onDestroy may end the SDK flow as failed
 * based on extras, and finish returns the launching intent as an OK result.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

public class WebViewActivity extends FragmentLayoutActivity {

    private String url;
    private boolean isNeedTitle;
    private boolean isNeedSecondTitle;
    private boolean isNeedBack;
    private String titleName;
    private String helpAddress;
    private String postFormData;

    /**
     * Static so the trace captured in the static launch call reaches the new activity; it is set
     * on each launch and cleared in onDestroy.
     */
    private static String stackTrace;
    private static final String ACTION_URL_ERROR = "WebViewOpenEmptyUrl";
    private static final String CODE_URL_ERROR = "-310010";

    public static void launchForFormData(Context context, String data, String titleName, String helpAddress) {
        // Passes a null URL, so the page content comes only from the form data, with both titles
        // shown.
        launch(context, null, data, true, titleName, true, helpAddress);
    }

    public static void launch(Context context, String url) {
        launch(context, url, true, true);
    }

    public static void launch(Context context, String url, boolean isNeedTitle, boolean isNeedSecondTitle) {
        launch(context, url, null, isNeedTitle, null, isNeedSecondTitle, null);
    }

    public static void launch(Context context, String url, String postFormData,
                              boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, String helpAddress) {
        initStackTrace();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("postFormData", postFormData);
        intent.putExtra("isNeedTitle", isNeedTitle);
        intent.putExtra("isNeedSecondTitle", isNeedSecondTitle);
        intent.putExtra("titleName", titleName);
        intent.putExtra("helpAddress", helpAddress);
        context.startActivity(intent);
    }

    /**
     * Only the URL is set, so onCreate falls back to its defaults: both titles shown, back button
     * shown, no title name or help address.
     */
    public static void launch(FragmentActivity context, String url, int requestCode) {
        initStackTrace();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("url");
            postFormData = getIntent().getStringExtra("postFormData");
            isNeedTitle = getIntent().getBooleanExtra("isNeedTitle", true);
            titleName = getIntent().getStringExtra("titleName");
            isNeedSecondTitle = getIntent().getBooleanExtra("isNeedSecondTitle", true);
            helpAddress = getIntent().getStringExtra("helpAddress");
            // The back button is shown unless the caller sets the hide-back-button flag to true.
            isNeedBack = getIntent().getBooleanExtra("epaysdk_hide_back_button_flag", false) ? false : true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getFirstFragment() {
        WebViewFragment fragment = null;
        boolean hasPostFormData = !TextUtils.isEmpty(postFormData);
        // An empty URL is accepted when form data is present, which is how launchForFormData works
        // with a null URL. In the error case null is returned and only the dialog appears.
        if (TextUtils.isEmpty(url) && !hasPostFormData) {
            handleInvalidUrl();
        } else {
            fragment = WebViewFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, null, null);
        }
        return fragment;
    }

    private static void initStackTrace() {
        // Captures where launch was called from rather than where the error shows up, so the
        // report points at the caller.
        stackTrace = Log.getStackTraceString(new Throwable());
    }

    private void handleInvalidUrl() {
        OnlyMessageFragment.getInstance("", getString(R.string.epaysdk_webview_error_url), new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String code, String msg) {
                // Closing the error dialog through its callback also closes the activity.
                WebViewActivity.this.finish();
            }
        }).show(getSupportFragmentManager(), "error_url");

        // The report combines the recorded controller steps with the stack trace captured at
        // launch.
        String errorDes = "invalid URL" + ", BizSteps : " + DataPointCaches.getControllerSteps() + ", stackTrace : " + stackTrace;
        Watch.Builder builder = new SWBuilder()
                .action(ACTION_URL_ERROR)
                .errorCode(CODE_URL_ERROR)
                .errorDes(errorDes);

        PacManHelper.eat(builder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change (a rotation) is no close, so the flow goes on.
        if (getIntent() != null && !isChangingConfigurations()) {
            String code = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_code");
            String desc = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_desc");
            // A shutdown code takes priority: the flow ends as failed with that code, and the
            // quit-after-close flag is not checked.
            if (code != null && code.length() > 0) {
                SdkExitKeeper.callExitFailed(code, desc);
            } else {
                boolean isAutoFinish = getIntent().getBooleanExtra("epaysdk_quit_after_close_flag", false);
                String errorCode = getIntent().getStringExtra("epaysdk_webivew_page_errorCode");
                String errorDesc = getIntent().getStringExtra("epaysdk_webivew_page_errorDesc");
                // Without a shutdown code, the flow ends only when the quit flag is set and an
                // error code is present; the flag alone does nothing.
                if (isAutoFinish && !TextUtils.isEmpty(errorCode)) {
                    SdkExitKeeper.callExitFailed(errorCode, errorDesc);
                }
            }
        }
        // Cleared so that the next launch records a fresh trace and no old text is kept.
        stackTrace = null;
    }

    @Override
    public void finish() {
        // Hands the launching intent back with its extras as RESULT_OK, so a caller using the
        // requestCode variant can read it; every finish reports OK.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
