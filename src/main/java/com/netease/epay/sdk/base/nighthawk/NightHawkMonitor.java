/*
 * Uploads a signed NightHawkParams record to monitor_data_upload.htm. If no RSA public key is held
 * yet, it first fetches one from get_ewallet_public_key.htm. report either signs and sends at
 * once, or wraps doReport in a Runnable that ensurePublicKeyThen runs once it has stored the key.
 * The key lives in the shared singleton and is reused by later reports. Every failure path shown
 * ends in onFail on the optional callback, which may be null.
 */
package com.netease.epay.sdk.base.nighthawk;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.GetPublicKey;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

public class NightHawkMonitor {

    /**
     * Set only when a key request succeeds and never cleared here. Reports made before the first
     * key arrives each start their own key request.
     */
    private String publicKey = null;

    /**
     * Lazy singleton with no locking. The instance field is declared near the end of the class.
     */
    public static NightHawkMonitor getInst() {
        if (instance == null)
            instance = new NightHawkMonitor();
        return instance;
    }

    public void report(final NightHawkParams params, final NightHawkMonitor.NightHawkCallback callback) {
        if (params == null) {
            if (callback != null)
                callback.onFail();
        } else {
            // Signing needs the key, so without one the send must wait for ensurePublicKeyThen.
            if (publicKey != null) {
                doReport(params, callback);
            } else {
                ensurePublicKeyThen(new Runnable() {
                    @Override
                    public void run() {
                        doReport(params, callback);
                    }
                }, callback);
            }
        }
    }

    private void doReport(NightHawkParams params, final NightHawkCallback callback) {
        // A false result from sign means nothing is sent and the caller is told of failure.
        if (params.sign(publicKey)) {
            String url = "monitor_data_upload.htm";
            //noinspection ConstantConditions
            HttpClient.startRequest(url, params.toJSONObject(), false, null, new AbsNetCallback<Object>() {
                @Override
                public void success(final FragmentActivity activity, Object ret) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public boolean parseFailureBySelf(final NewBaseResponse response) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return true;
                }
            });
        } else {
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    private void ensurePublicKeyThen(final Runnable afterObtainKeyAction, final NightHawkCallback callback) {
        String url = "get_ewallet_public_key.htm";
        // The key is only requested when the top data bus has a session id. Without one the report
        // fails at once and no request is made.
        CustomerDataBus dataBus = ControllerRouter.getTopBus();
        if (dataBus == null || dataBus.sessionId == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        HttpClient.startRequest(url, new JsonBuilder().build(), false, null, new AbsNetCallback<GetPublicKey>() {
            @Override
            public void success(final FragmentActivity activity, GetPublicKey ret) {
                if (ret != null && ret.publicKey != null) {
                    // The key is stored before the deferred action runs so that doReport signs
                    // with it. A null response or null key ends in onFail, with no retry.
                    publicKey = ret.publicKey;
                    afterObtainKeyAction.run();
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            @Override
            public boolean parseFailureBySelf(final NewBaseResponse response) {
                if (callback != null) {
                    callback.onFail();
                }
                return true;
            }
        });

    }

    private static NightHawkMonitor instance;

    /**
     * Optional result hook for report. Callers may pass null when they do not need the outcome.
     */
    public interface NightHawkCallback {
        void onSuccess();

        void onFail();
    }
}
