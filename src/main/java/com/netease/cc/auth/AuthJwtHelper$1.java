package com.netease.cc.auth;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.JwtCallback;

import org.json.JSONObject;

public final class AuthJwtHelper$1 extends JwtCallback {
    public AuthJwtHelper$1(AuthJwtHelper helper) {
        super();
    }

    @Override
    public final void onSuccess(JSONObject response)
    {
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
