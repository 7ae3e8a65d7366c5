/*
 * Queries the anchor contract state through a JWT-authorised HTTP call and stores the result in
 * AppConfig. queryAnchorContract builds one QueryAnchorContractCallback and a
 * QueryAnchorContractTask that shares it. runAuthed then registers the callback, gives it the
 * helper's jwtContext and passes the task to the inherited runWithJwt. When the task runs, it
 * sends the request with that same callback and helper.jwtContext. The callback's onSuccess or
 * onFailure then writes the three agreement flags.
 */
package com.netease.cc.auth;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.JwtCallback;
import com.netease.cc.common.jwt.JwtHelper;
import com.netease.cc.common.okhttp.JwtHttpClient;
import com.netease.cc.constants.UrlBuilder;
import com.netease.cc.constants.UrlConfig;

import java.util.HashMap;

import org.json.JSONObject;

public final class AuthJwtHelper extends JwtHelper {

    /**
     * The callback is registered and given the context before runWithJwt. So it already holds the
     * context the action will send with its request.
     */
    public final void runAuthed(final JwtCallback jwt, final Runnable action) {
        setJwtCallback(jwt);
        jwt.jwtContext = jwtContext;

        runWithJwt(action);
    }

    /**
     * 查询主播合同状态，结果（can_live/signed/upgrade，失败时按未签约、不可开播）写入AppConfig
     */
    public final void queryAnchorContract() {
        JwtCallback callback = new QueryAnchorContractCallback();
        runAuthed(callback, new QueryAnchorContractTask(this, callback));
    }

    public static final class QueryAnchorContractCallback extends JwtCallback {
        public QueryAnchorContractCallback() {
            super();
        }

        @Override
        public final void onSuccess(JSONObject response)
        {
            // A response without a data object leaves the stored flags unchanged. Inside data,
            // each missing key reads as false.
            JSONObject data = response.optJSONObject("data");
            if (data != null)
            {
                boolean canLive = data.optBoolean("can_live", false);
                boolean signed = data.optBoolean("signed", false);
                boolean upgrade = data.optBoolean("upgrade", false);
                AppConfig.setCanLiveForSignAgreement(canLive);
                AppConfig.setSignedForSignAgreement(signed);
                AppConfig.setUpgradeForSignAgreement(upgrade);
            }
        }

        // On failure the contract state is unknown, so the anchor counts as unsigned and may not live
        @Override
        public final void onFailure(Exception exception)
        {
            AppConfig.setCanLiveForSignAgreement(false);
            AppConfig.setSignedForSignAgreement(false);
            AppConfig.setUpgradeForSignAgreement(false);
        }
    }

    public static final class QueryAnchorContractTask implements Runnable
    {

        final AuthJwtHelper helper;
        final JwtCallback jwt;

        public QueryAnchorContractTask(AuthJwtHelper authJwtHelper, JwtCallback callback)
        {
            helper = authJwtHelper;
            jwt = callback;
        }

        @Override
        public final void run()
        {
            String url = UrlBuilder.withApiHost(UrlConfig.queryAnchorContractPath);
            // Header and parameter maps are both sent empty.
            JwtHttpClient.request(url, new HashMap<String, String>(), new HashMap<String, String>(), jwt, helper.jwtContext);
        }
    }

}
