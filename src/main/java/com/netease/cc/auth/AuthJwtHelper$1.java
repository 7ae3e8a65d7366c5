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

    // On failure, fall back to allowing live without requiring an upgrade
    @Override
    public final void onFailure(Exception exception)
    {
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
    }
}
