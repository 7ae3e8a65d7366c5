/*
 * Keeps the user's real-name state in RealNameConfig and sends JWT-authorised requests for
 * contract and sign information. saveRealNameAuthInfo takes AuthRequests' real-name replies and
 * checks that they belong to the logged-in uid. It then stores status, adult flag and raw JSON,
 * and posts an AuthStatusEvent. The contract and sign methods share one AuthJwtHelper, created
 * lazily in the static jwtHelper field.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.model.AuthStatusEvent;
import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.JwtHttpClient;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.NumberParser;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class RealNameAuth {

    /**
     * Created on first use by queryAnchorContract, requestAuthInfo or requestSignInfo, and reused
     * after that.
     */
    public static AuthJwtHelper jwtHelper;

    public static boolean isAdult() {
        // Only a stored value of 1 counts as adult; the 0 written after a null reply gives false.
        return RealNameConfig.getAdultStatus() == 1;
    }

    public static void saveRealNameAuthInfo(JSONObject jsonObject) {
        int uid = NumberParser.parseInt(UserConfig.getUserUID());
        // If the uid parses to zero or less, nothing is stored and no event is posted.
        if (uid <= 0) {
            return;
        }
        // A null reply counts as unknown. Status -1 is posted first and then stored, and the adult
        // flag is reset to 0.
        if (jsonObject == null) {
            CLog.e("TAG_REAL_NAME", "saveRealNameAuthInfo jsonObject == null");
            EventBus.getDefault().post(new AuthStatusEvent(-1));

            RealNameConfig.setAuthStatus(-1);
            RealNameConfig.setAdultStatus(0);
            return;
        }
        RealNameInfo realNameInfo = JsonModel.parseObject(jsonObject, RealNameInfo.class);
        // Ignore data that belongs to another account
        if (realNameInfo == null || realNameInfo.uid != uid) {
            CLog.w("TAG_REAL_NAME", "saveRealNameAuthInfo realNameInfo.uid != uid");
            return;
        }
        // updateStatus supplies the status that is both stored here and posted at the end.
        int authStatus = realNameInfo.updateStatus();
        RealNameConfig.setAuthStatus(authStatus);
        RealNameConfig.setAdultStatus(realNameInfo.isAdult);
        if (jsonObject == null) {
            RealNameConfig.setAuthInfo("");
        } else {
            String rawData = jsonObject.toString();
            if (NumberParser.isNotEmpty(rawData)) {
                RealNameConfig.setAuthInfo(rawData);
            }
        }
        // Wallet data is refreshed only when isAuthNotInitialOrAuthFailed returns true. A missing
        // wallet_realname object stores an empty string.
        if (realNameInfo.isAuthNotInitialOrAuthFailed()) {
            JSONObject wallet = jsonObject.optJSONObject("wallet_realname");
            RealNameConfig.setAuthWalletData(wallet == null ? "" : wallet.toString());
        }
        EventBus.getDefault().post(new AuthStatusEvent(authStatus));
    }

    public static Observable<JSONObject> observeAuthState() {
        return AuthRequests.checkAuthState();
    }

    /**
     * 刷新AppConfig里的签约、开播权限标记
     */
    public static void queryAnchorContract() {
        if (jwtHelper == null) {
            jwtHelper = new AuthJwtHelper();
        }
        jwtHelper.queryAnchorContract();
    }

    public static void requestAuthInfo(final JwtCallback jwt) {
        if (jwtHelper == null) {
            jwtHelper = new AuthJwtHelper();
        }
        final AuthJwtHelper helper = jwtHelper;
        // The request goes through runAuthed, so the callback holds the helper's jwtContext before
        // the request sends it. requestAuthInfo adds platform=mobile; requestSignInfo sends no
        // parameters.
        helper.runAuthed(jwt, new Runnable() {
            @Override
            public void run() {
                String url = UrlBuilder.withApiHost(UrlConfig.anchorContractPath);
                Map<String, String> headerMap = new HashMap<>();
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("platform", "mobile");
                JwtHttpClient.request(url, headerMap, paramsMap, jwt, helper.jwtContext);
            }
        });
    }

    public static void requestSignInfo(final JwtCallback jwt) {
        if (jwtHelper == null) {
            jwtHelper = new AuthJwtHelper();
        }
        final AuthJwtHelper helper = jwtHelper;
        helper.runAuthed(jwt, new Runnable() {
            @Override
            public void run() {
                final String url = UrlBuilder.withApiHost(UrlConfig.signAnchorContractPath);
                JwtHttpClient.request(url, new HashMap<String, String>(), new HashMap<String, String>(), jwt,
                        helper.jwtContext);
            }
        });
    }
}
