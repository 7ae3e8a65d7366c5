package com.netease.ccrlsdk.live.interceptor;

/**
 * One step of an open-live chain. It ends each intercept call in exactly one of the callback's
 * methods; release drops whatever the step still has in flight.
 */
public interface Interceptor {

    void intercept(Callback callback);

    void release();

    interface Callback {
        void onSuccess();

        /**
         * @param tip       text shown to the user
         * @param showTip   false when the step has already told the user itself
         * @param canRetry  the start may be tried again
         */
        void onFail(String tip, boolean showTip, boolean canRetry);
    }
}
