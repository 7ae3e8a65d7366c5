package com.netease.ccrlsdk.live.fragment;

import android.content.Context;

import com.netease.cc.utils.text.NumberParser;
import com.netease.loginapi.URSAPIImpl;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * SmsLoginApi over the URS login API: aquireSmsCode sends the code, vertifySmsCode checks it and
 * leaves the account's token in the builder's config.
 */
class UrsSmsLoginApi implements SmsLoginApi, URSAPICallback {

    private final URSAPIBuilder builder = new URSAPIBuilder(null);
    private final URSAPIImpl ursApi;
    private Callback callback;
    private String mobile;

    UrsSmsLoginApi(Context context) {
        builder.setCallback(this);
        ursApi = new URSAPIImpl(context, builder);
    }

    @Override
    public void requestSmsCode(String mobile, Callback callback) {
        this.callback = callback;
        this.mobile = mobile;
        ursApi.aquireSmsCode(mobile);
    }

    @Override
    public void verifySmsCode(String mobile, String code, Callback callback) {
        this.callback = callback;
        this.mobile = mobile;
        LoginOptions options = new LoginOptions();
        options.accuntType = LoginOptions.AccountType.MOBILE;
        ursApi.vertifySmsCode(mobile, code, options);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object data, Object tag) {
        if (callback == null) {
            return;
        }
        if (ursapi == URSAPI.VERTIFY_SMS_CODE) {
            String account = builder.getConfig().getUserName();
            callback.onSuccess(NumberParser.isEmpty(account) ? mobile : account, builder.getConfig().getToken());
        } else {
            callback.onSuccess(null, null);
        }
    }

    @Override
    public void onError(URSAPI ursapi, int code, int resultCode, String message, Object raw, Object tag) {
        if (callback != null) {
            callback.onError(resultCode, message);
        }
    }
}
