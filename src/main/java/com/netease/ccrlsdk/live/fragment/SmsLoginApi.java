package com.netease.ccrlsdk.live.fragment;

/**
 * The SMS-code login of a mobile account, as the phone-login screen needs it from the URS login
 * API (UrsSmsLoginApi). Results arrive on the main thread.
 */
interface SmsLoginApi {

    void requestSmsCode(String mobile, Callback callback);

    /**
     * On success the callback gets the URS account and the token CC logs in with.
     */
    void verifySmsCode(String mobile, String code, Callback callback);

    interface Callback {
        void onSuccess(String account, String token);

        void onError(int code, String message);
    }
}
