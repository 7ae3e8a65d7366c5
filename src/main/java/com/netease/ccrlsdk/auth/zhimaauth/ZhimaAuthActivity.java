/*
 * Hosts the real-name steps and drives the face check over TCP. On open it picks a starting step
 * from stored config, or goes straight to the result step when a return URL is supplied.
 * startFaceDetect sends a certify request, and its AuthEvent answer opens the external page by
 * URL. The return URL comes back through the static ReturnUrlReceiver, which starts this activity
 * or brings it to the front so that onReturnUrl reads biz_no and queries the result. Step changes
 * go to AuthStepController, and subscriptions sit in one CompositeDisposable that is disposed on
 * destroy.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.cc.auth.AuthRequests;
import com.netease.cc.auth.AuthRequests.ZhimaCertifyResultTcpListener;
import com.netease.cc.auth.AuthRequests.ZhimaCertifyTcpListener;
import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiHelper;
import com.netease.cc.utils.EventBusUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.version.AppVersionUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 实名认证（绑定手机 - 签署协议 - 填写信息 - 人脸识别）的宿主界面。
 * 人脸识别由外部的认证服务完成：certify 拿到识别页面地址后跳过去，识别完由回跳地址
 * （AuthRequests.getIntentScheme()，游戏收到后经 intentWithOpenUrl 交回 SDK）带着 biz_no 回来，再查询结果。
 */
public class ZhimaAuthActivity extends FragmentActivity implements AuthCallback {
    private static final String TAG = "TAG_REAL_NAME";
    public static final String EXTRA_RETURN_URL = "return_url";
    public static final String PARAM_BIZ_NO = "biz_no";
    public static final String PARAM_URL = "url";

    // 人脸识别认证的 TCP 协议
    public static final short SID_REAL_NAME = (short) -24316;
    public static final short CID_ZHIMA_CERTIFY = 2214;
    public static final short CID_ZHIMA_CERTIFY_RESULT = 2215;

    static {
        // Registered once when the class loads, before any instance exists, so a return URL can
        // open this screen even when it is not running. The receiver object is anonymous here and
        // is never unregistered.
        EventBusUtil.register(new ReturnUrlReceiver());
    }

    /**
     * Both switchState and switchFragment forward here, so this controller alone decides which
     * step is shown.
     */
    private final AuthStepController stepController = new AuthStepController();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;

    private String realName;
    private String idCard;
    /**
     * Id of the face check in progress. It is set from the certify answer or from a return URL,
     * and it is kept when a later return URL has no biz_no.
     */
    private String bizNo;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * returnUrl 为认证服务回跳的地址，带上它打开时直接查询人脸识别结果
     */
    public static void start(Context context, String returnUrl) {
        Intent intent = new Intent(context, ZhimaAuthActivity.class);
        // 已打开时带到前台，由 onNewIntent 处理
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Starting an activity from a context that is not an Activity, such as the app context
        // that ReturnUrlReceiver may pass, needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (returnUrl != null) {
            intent.putExtra(EXTRA_RETURN_URL, returnUrl);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_zhima_auth);
        loadingDialog = new LoadingDialog(this);
        // Done before the step is chosen, so startFaceDetect has the name and ID card even in a
        // fresh instance created by a return URL.
        restoreRealNameInfo();
        // Registration has to come before onReturnUrl below, because the result query it sends is
        // answered through onEvent.
        EventBusUtil.register(this);
        String returnUrl = getIntent().getStringExtra(EXTRA_RETURN_URL);
        if (returnUrl != null) {
            // Step 3 with result 2 shows the verifying state while the result query runs.
            stepController.init(this, 3, 2);
            onReturnUrl(returnUrl);
        } else {
            // Returns {step, result}. For example, with the phone bound, the agreement signed and
            // the status AUTH_FAILED, it gives {3, 1}.
            int[] first = firstStep();
            stepController.init(this, first[0], first[1]);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent and its old
        // extras.
        setIntent(intent);
        String returnUrl = intent.getStringExtra(EXTRA_RETURN_URL);
        if (returnUrl != null) {
            onReturnUrl(returnUrl);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusUtil.unregister(this);
        // Cancels every subscription added through addDisposable before the activity goes away.
        disposables.dispose();
        UiHelper.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    // 按已知的状态选择从哪一步开始：未绑定手机 -> 未签约 -> 实名状态（未认证时填写信息）
    private static int[] firstStep() {
        if (!UserConfig.getRealBindPhone()) {
            return new int[] {0, -1};
        }
        if (!AppConfig.getSignedForSignAgreement()) {
            return new int[] {1, -1};
        }
        switch (RealNameConfig.getAuthStatus()) {
            case RealNameInfo.AUTH_SUCCESS:
                return new int[] {3, 0};
            case RealNameInfo.AUTH_FAILED:
                return new int[] {3, 1};
            case RealNameInfo.AUTH_VERIFYING:
                return new int[] {3, 2};
            default:
                return new int[] {2, -1};
        }
    }

    @Override
    public void showLoading() {
        UiHelper.showDialog(loadingDialog, null);
    }

    @Override
    public void hideLoading() {
        UiHelper.dismissDialog(loadingDialog);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        // remove 同时会 dispose
        disposables.remove(disposable);
    }

    @Override
    public void switchState(int step, int result) {
        stepController.switchState(step, result);
    }

    @Override
    public void switchFragment(int step, int result) {
        stepController.switchState(step, result);
    }

    @Override
    public void returnHome() {
        finish();
    }

    @Override
    public void setRealNameInfo(String name, String idCard) {
        this.realName = name;
        this.idCard = idCard;
        // Saved to RealNameConfig so restoreRealNameInfo can rebuild the fields after a return URL
        // recreates the activity. The fields are set first, so a JSON failure here is only logged
        // and still leaves them usable.
        try {
            JSONObject info = new JSONObject();
            info.put("name", name);
            info.put("id_card", idCard);
            RealNameConfig.setAuthLastInputAuthInfo(info.toString());
        } catch (Exception e) {
            Log.e(TAG, "setRealNameInfo " + e.getMessage(), false);
        }
    }

    // 回跳后 activity 可能是新建的，从上次填写的信息里取回姓名和身份证号，重新识别时用
    private void restoreRealNameInfo() {
        String last = RealNameConfig.getAuthLastInputAuthInfo();
        if (TextUtils.isEmpty(last)) {
            return;
        }
        try {
            JSONObject info = new JSONObject(last);
            // A missing key gives the null fallback, which startFaceDetect treats as empty.
            realName = info.optString("name", null);
            idCard = info.optString("id_card", null);
        } catch (Exception e) {
            Log.e(TAG, "restoreRealNameInfo " + e.getMessage(), false);
        }
    }

    @Override
    public void startFaceDetect() {
        // Without both values the certify request can't be built, so the user is sent back to step
        // 2 to fill them in.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            switchState(2, -1);
            return;
        }
        // onEvent hides this dialog when a certify success or failure event arrives.
        showLoading();
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("uid", UserConfig.getUserIntUID());
            jsonData.mJsonData.put("name", realName);
            jsonData.mJsonData.put("id_card", idCard);
            // The intent scheme goes out as from_app. ReturnUrlReceiver only accepts URLs that
            // start with this same scheme.
            jsonData.mJsonData.put("from_app", AuthRequests.getIntentScheme());
            jsonData.mJsonData.put("app_version", AppVersionUtil.getAppVersion());
            TcpHelper.getInstance().send(TAG, SID_REAL_NAME, CID_ZHIMA_CERTIFY, jsonData, true, true,
                    new ZhimaCertifyTcpListener());
        } catch (Exception e) {
            Log.e("AuthTcp", "zhimaCertify" + e.getMessage(), false);
        }
    }

    // 开播设置界面就在下面，关掉认证回到那里
    @Override
    public void startLive() {
        finish();
    }

    // 认证服务回跳：取出 biz_no 查询人脸识别结果
    private void onReturnUrl(String returnUrl) {
        CLog.i(TAG, "onReturnUrl " + returnUrl);
        // A biz_no in the URL wins. If the URL has none, the one from this session's certify
        // answer is kept, so a URL with no query still queries the earlier id.
        String returnBizNo = Uri.parse(returnUrl).getQueryParameter(PARAM_BIZ_NO);
        if (!TextUtils.isEmpty(returnBizNo)) {
            bizNo = returnBizNo;
        }
        // With no id at all there is nothing to query, so the user goes back to filling in the
        // info.
        if (TextUtils.isEmpty(bizNo)) {
            switchState(2, -1);
            return;
        }
        switchState(3, 2);
        queryCertifyResult(bizNo);
    }

    private void queryCertifyResult(String certifyBizNo) {
        showLoading();
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("uid", UserConfig.getUserIntUID());
            jsonData.mJsonData.put(PARAM_BIZ_NO, certifyBizNo);
            TcpHelper.getInstance().send(TAG, SID_REAL_NAME, CID_ZHIMA_CERTIFY_RESULT, jsonData, true, true,
                    new ZhimaCertifyResultTcpListener());
        } catch (Exception e) {
            Log.e("AuthTcp", "zhimaCertifyResult" + e.getMessage(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent event) {
        if (event.type == AuthEvent.ZHIMA_CERTIFY_SUCCESS) {
            hideLoading();
            // The type of event.data depends on event.type, so each branch casts it to that type's
            // model.
            ZhimaVerifyInfo verifyInfo = (ZhimaVerifyInfo) event.data;
            if (verifyInfo == null || TextUtils.isEmpty(verifyInfo.bizNo)) {
                ToastUtil.show(this, R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                return;
            }
            bizNo = verifyInfo.bizNo;
            // The verifying state is shown before the app leaves, so the screen already says
            // verifying when the user comes back.
            switchState(3, 2);
            // 去认证服务的页面做人脸识别；打不开时直接查一次结果
            try {
                // If no app can handle the URL, the page can't open, so the result is queried at
                // once instead of waiting for a return URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(verifyInfo.url)));
            } catch (ActivityNotFoundException e) {
                CLog.w(TAG, "open face detect page failed", e);
                queryCertifyResult(bizNo);
            }
        } else if (event.type == AuthEvent.ZHIMA_CERTIFY_FAILED) {
            hideLoading();
            String reason = (String) event.data;
            if (!TextUtils.isEmpty(reason)) {
                ToastUtil.show(this, reason, Toast.LENGTH_SHORT);
            }
        } else if (event.type == AuthEvent.ZHIMA_CERTIFY_RESULT) {
            hideLoading();
            ZhimaAuthResult result = (ZhimaAuthResult) event.data;
            // Null or verifying stays at (3, 2). Passed refreshes the real-name info and shows (3,
            // 0). Any other status is a failure, shown as (3, 3) when leftTimes is 0 or below and
            // as (3, 1) otherwise; for example, leftTimes 2 gives (3, 1).
            if (result == null || result.status == ZhimaAuthResult.STATUS_VERIFYING) {
                switchState(3, 2);
            } else if (result.status == ZhimaAuthResult.STATUS_PASSED) {
                AuthRequests.checkRealNameInfo();
                switchState(3, 0);
            } else if (result.leftTimes <= 0) {
                switchState(3, 3);
            } else {
                switchState(3, 1);
            }
        } else if (event.type == AuthEvent.SYNC_WALLET_SUCCESS) {
            // 钱包的实名信息同步成功即认证完成
            hideLoading();
            AuthRequests.checkRealNameInfo();
            switchState(3, 0);
        } else if (event.type == AuthEvent.SYNC_WALLET_FAILED) {
            hideLoading();
            ToastUtil.show(this, R.string.ccrlsdk_auth_sync_wallet_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 游戏收到认证服务的回跳后经 intentWithOpenUrl 把回跳地址交回 SDK：打开认证界面（或带到前台）去查询结果
     */
    public static final class ReturnUrlReceiver {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SdkControllEvent event) {
            // Ignores other SDK control calls and calls that carry no payload.
            if (!SdkConstants.MethodId.INTENT_WITH_OPEN_URL.equals(event.methodName) || event.jsonObject == null) {
                return;
            }
            // optString returns a non-null string even when url is missing, so the startsWith call
            // below never sees null.
            String url = event.jsonObject.optString(PARAM_URL);
            if (url.startsWith(AuthRequests.getIntentScheme())) {
                // The current activity is preferred so the screen opens in the same task. Without
                // one, the app context is used, and start then adds NEW_TASK.
                Activity activity = AppContextHolder.getCurrentActivity();
                start(activity != null ? activity : AppContextHolder.getContext(), url);
            }
        }
    }
}
