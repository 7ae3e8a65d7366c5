/*
 * Sends the real-name, phone-binding and certification requests over the TCP channel and turns
 * their replies into AuthEvent posts on the default EventBus. checkRealNameInfo and checkAuthState
 * send the same command pair with uid, module, return scheme and app version. Both pass the reply
 * to RealNameAuth.saveRealNameAuthInfo: the first through a handler that then posts
 * CHECK_REAL_NAME_INFO, the second as an RxJava Observable. fetchPhoneBindInfo stores the bound
 * mobile in UserConfig. The nested handlers serve the certification, wallet sync, verify code and
 * phone binding requests, and each also maps a timeout to an event.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.rx2.RxJsonHelper;
import com.netease.cc.common.rx2.TcpRequestHelper;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.cc.utils.version.AppVersionUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class AuthRequests {

    /**
     * Callers learn the result only through the saved RealNameConfig state and the
     * CHECK_REAL_NAME_INFO event. An exception while building or sending the request is logged and
     * swallowed, and then no event is posted.
     */
    public static void checkRealNameInfo() {
        JsonData jsonData = JsonData.obtain();
        try {
            // The uid goes in as the integer from getUserIntUID, while checkAuthState sends the
            // value of getUserUID.
            jsonData.mJsonData.put("uid", UserConfig.getUserIntUID());
            jsonData.mJsonData.put("module", "live");
            jsonData.mJsonData.put("from_app", getIntentScheme());
            AppContextHolder.init();
            jsonData.mJsonData.put("app_version", AppVersionUtil.getAppVersion());
            CLog.i("TAG_REAL_NAME", "checkRealNameInfo:" + jsonData.mJsonData.toString());
            // Uses the same command ids and payload keys as checkAuthState.
            TcpHelper.getInstance().send("TAG_REAL_NAME",
                                         (short) -24316,
                                         (short) 2213,
                                         jsonData,
                                         true,
                                         true,
                                         new TcpResponseHandler() {
                                             @Override
                                             public void onResponse(String tag, short mainId, short subId, JsonData data) {
                                                 JSONObject jsonObject = data.optData();
                                                 if (jsonObject != null) {
                                                     CLog.i("TAG_REAL_NAME",
                                                            "checkRealNameInfo onResponse:" + jsonObject.toString());
                                                 }
                                                 // This runs even when data is null. In that case,
                                                 // provided the uid parses above zero,
                                                 // saveRealNameAuthInfo stores status -1 and not
                                                 // adult. The event is posted only after saving, so
                                                 // subscribers read the updated RealNameConfig.
                                                 RealNameAuth.saveRealNameAuthInfo(jsonObject);
                                                 EventBus.getDefault().post(new AuthEvent(AuthEvent.CHECK_REAL_NAME_INFO));
                                             }

                                             @Override
                                             public void onTimeout(String tag, short mainId, short subId) {
                                                 // A timeout posts no event and leaves the stored
                                                 // real-name state as it was.
                                                 CLog.w("TAG_REAL_NAME", "checkRealNameInfo onTimeout");
                                             }
                                         });
        } catch (Exception e) {
            Log.e("AuthTcp", "checkRealNameInfo" + e.getMessage(), false);
        }
    }

    /**
     * The uid, scheme and app version are read when this method is called, not when the Observable
     * is subscribed. resultDataMapper takes the reply's data. doOnNext saves it before it reaches
     * the subscriber, so the subscriber sees RealNameConfig already updated.
     */
    public static Observable<JSONObject> checkAuthState() {
        AppContextHolder.init();
        return TcpRequestHelper.sendTcpRequest((short) -24316,
                                               (short) 2213,
                                               TcpRequestHelper.mapOf("uid",
                                                                      UserConfig.getUserUID(),
                                                                      "module",
                                                                      "live",
                                                                      "from_app",
                                                                      getIntentScheme(),
                                                                      "app_version",
                                                                      AppVersionUtil.getAppVersion()))
                              .flatMap(RxJsonHelper.resultDataMapper())
                              .doOnNext(new Consumer<JSONObject>() {
                                  @Override
                                  public void accept(JSONObject jsonObject) throws Exception {
                                      // The null check guards only the logging;
                                      // saveRealNameAuthInfo receives the value either way.
                                      if (jsonObject != null) {
                                          CLog.i("TAG_REAL_NAME", "checkAuthState uid:" + UserConfig.getUserUID());
                                          CLog.i("TAG_REAL_NAME", "checkAuthState from_app:" + getIntentScheme());
                                          AppContextHolder.init();
                                          CLog.i("TAG_REAL_NAME", "checkAuthState app_version:" + AppVersionUtil.getAppVersion());
                                          CLog.i("TAG_REAL_NAME", "checkAuthState:" + jsonObject.toString());
                                      }
                                      RealNameAuth.saveRealNameAuthInfo(jsonObject);
                                  }
                              });
    }

    /**
     * With fromServer true the payload carries fromcache=0; with false it is sent empty.
     */
    public static void fetchPhoneBindInfo(boolean fromServer) {
        try {
            JsonData jsonData = JsonData.obtain();
            if (fromServer) {
                jsonData.mJsonData.put("fromcache", 0);
            }
            TcpHelper.getInstance().send("TAG_REAL_NAME",
                                         (short) 3,
                                         (short) 40,
                                         jsonData,
                                         true,
                                         true,
                                         new TcpResponseHandler() {
                                             @Override
                                             public void onResponse(String tag, short mainId, short subId, JsonData data) {
                                                 // A reply without a data object is ignored: no
                                                 // config change and no PHONE_BIND_INFO event.
                                                 JSONObject jsonObject = data.optData();
                                                 if (jsonObject != null) {
                                                     CLog.i("TAG_REAL_NAME",
                                                            "fetchPhoneBindInfo onResponse:" + jsonObject);
                                                     UserConfig.setBindPhone(jsonObject.optString("mobile", ""));
                                                     // A missing mobile_bind defaults to 1 and counts as
                                                     // bound, while a missing mobile stores an empty
                                                     // string. For example, a data object with only
                                                     // "mobile":"" gives an empty bind phone and
                                                     // real-bind true.
                                                     UserConfig.setRealBindPhone(jsonObject.optInt("mobile_bind", 1) ==
                                                                                 1);
                                                     EventBus.getDefault().post(new AuthEvent(AuthEvent.PHONE_BIND_INFO));
                                                 }
                                             }

                                             @Override
                                             public void onTimeout(String tag, short mainId, short subId) {
                                                 CLog.w("TAG_REAL_NAME", "fetchPhoneBindInfo onTimeout");
                                             }
                                         });
        } catch (Exception e) {
            Log.e("AuthTcp", "fetchPhoneBindInfo", e, true);
        }
    }

    /**
     * Scheme the auth page returns to, taken from the SDK init config or the default one.
     */
    public static String getIntentScheme() {
        if (CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig() != null) {
            return CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePrefix +
                   CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePostfix;
        } else {
            return "ccrlsdk://zhimaauth/content";
        }
    }

    /**
     * Handles the certification reply. When success() is true it posts ZHIMA_CERTIFY_SUCCESS with
     * the parsed ZhimaVerifyInfo, even if parsing yields null. Otherwise it posts
     * ZHIMA_CERTIFY_FAILED with a reason string.
     */
    public static final class ZhimaCertifyTcpListener extends TcpResponseHandler
    {

        @Override
        public final void onResponse(String tag, short mainId, short subId, JsonData jsonData)
        {
            // success() alone picks the branch, whether or not a data object is present.
            if (jsonData.success())
            {
                ZhimaVerifyInfo zhimaVerifyInfo = JsonModel.parseObject(jsonData.optData(), ZhimaVerifyInfo.class);
                if (zhimaVerifyInfo != null)
                {
                    CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse successfully:" + zhimaVerifyInfo.toString());
                }
                EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_SUCCESS, zhimaVerifyInfo));
            } else
            {
                String reason;
                // The reason stays null when there is no JSON payload. If the payload has no
                // reason key, org.json's optString returns an empty string.
                if (jsonData.mJsonData == null)
                {
                    reason = null;
                } else
                {
                    reason = jsonData.mJsonData.optString("reason");
                }
                CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse not successfully:" + reason);
                EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_FAILED, reason));
            }
        }

        @Override
        public final void onTimeout(String tag, short mainId, short subId)
        {
            // A timeout is reported as a failure with a localized message, so subscribers handle
            // it like a rejected request.
            EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_FAILED,
                    ResourceUtil.getString(R.string.ccrlsdk_text_zhima_auth_timeout)));
            CLog.w("TAG_REAL_NAME", "zhimaCertify onTimeout");
        }

        public ZhimaCertifyTcpListener()
        {
        }
    }

    /**
     * Only a reply with a data object posts ZHIMA_CERTIFY_RESULT; a reply without data posts
     * nothing. A timeout posts the same event with null, so subscribers must read a null result as
     * no answer.
     */
    public static final class ZhimaCertifyResultTcpListener extends TcpResponseHandler
    {

        @Override
        public final void onResponse(String tag, short mainId, short subId, JsonData jsonData)
        {
            JSONObject jsonObject = jsonData.optData();
            if (jsonObject != null)
            {
                CLog.i("TAG_REAL_NAME", "zhimaCertifyResult onResponse:" + jsonObject.toString());
                ZhimaAuthResult zhimaAuthResult = JsonModel.parseObject(jsonObject, ZhimaAuthResult.class);
                EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_RESULT, zhimaAuthResult));
            }
        }

        @Override
        public final void onTimeout(String tag, short mainId, short subId)
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_RESULT, null));
            CLog.w("TAG_REAL_NAME", "zhimaCertifyResult onTimeout");
        }

        public ZhimaCertifyResultTcpListener()
        {
        }
    }

    /**
     * The success flag chooses between SYNC_WALLET_SUCCESS and SYNC_WALLET_FAILED, and a timeout
     * also counts as failure. Neither event carries a payload.
     */
    public static final class SyncWalletRealNameTcpListener extends TcpResponseHandler
    {

        @Override
        public final void onResponse(String tag, short mainId, short subId, JsonData jsonData)
        {
            if (jsonData.success())
            {
                EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_SUCCESS, null));
                CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse");
            } else
            {
                EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_FAILED, null));
                CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse not successfully");
            }
        }

        @Override
        public final void onTimeout(String tag, short mainId, short subId)
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_FAILED, null));
            CLog.w("TAG_REAL_NAME", "syncWalletRealNameInfo onTimeout");
        }

        public SyncWalletRealNameTcpListener()
        {
        }
    }

    public static final class VerifyCodeTcpListener extends TcpResponseHandler
    {

        @Override
        public final void onResponse(String tag, short mainId, short subId, JsonData jsonData)
        {
            // The event is posted before the null check. So subscribers get VERIFY_CODE_RESULT
            // with null both when parsing yields nothing and on timeout.
            VerifyCodeInfo verifyCodeInfo = JsonModel.parseObject(jsonData.optData(), VerifyCodeInfo.class);
            EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_CODE_RESULT, verifyCodeInfo));
            if (verifyCodeInfo != null)
            {
                CLog.i("TAG_REAL_NAME", "verifyCodeInfo onResponse:" + verifyCodeInfo.toString());
            }
        }

        @Override
        public final void onTimeout(String tag, short mainId, short subId)
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_CODE_RESULT, null));
            CLog.w("TAG_REAL_NAME", "verifyCodeInfo onTimeout");
        }

        public VerifyCodeTcpListener()
        {
        }
    }

    /**
     * Works like VerifyCodeTcpListener for phone binding. A reply and a timeout both post
     * BIND_PHONE_RESULT, with null on timeout or when parsing yields no BindPhoneInfo.
     */
    public static final class BindPhoneTcpListener extends TcpResponseHandler
    {

        @Override
        public final void onResponse(String tag, short mainId, short subId, JsonData jsonData)
        {
            BindPhoneInfo bindPhoneInfo = JsonModel.parseObject(jsonData.optData(), BindPhoneInfo.class);
            EventBus.getDefault().post(new AuthEvent(AuthEvent.BIND_PHONE_RESULT, bindPhoneInfo));
            if (bindPhoneInfo != null)
            {
                CLog.i("TAG_REAL_NAME", "bindPhone onResponse:" + bindPhoneInfo.toString());
            }
        }

        @Override
        public final void onTimeout(String tag, short mainId, short subId)
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.BIND_PHONE_RESULT, null));
            CLog.w("TAG_REAL_NAME", "bindPhone onTimeout");
        }

        public BindPhoneTcpListener()
        {
        }
    }

}
