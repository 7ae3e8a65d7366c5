/*
 * Checks, before a QR login confirm request is sent, that a scanned uuid is present and that the
 * config holds a login token. Either failure is thrown as a runtime URSException with its own
 * code.
 */
package com.netease.loginapi.impl.task;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.Pretask;

/**
 * 确认二维码登录前的检查：要有扫到的二维码 uuid，且本机已登录（确认的是当前 token 的账号）
 */
public class QrAuthPretask implements Pretask {

    /** The QR code's uuid is missing. */
    public static final int NO_UUID = 2040;
    /** No login whose account the web page could be given. */
    public static final int NOT_LOGGED_IN = 2041;

    private final String uuid;
    private final String webUrl;
    private final NEConfig config;

    public QrAuthPretask(String uuid, String webUrl, NEConfig config) {
        this.uuid = uuid;
        this.webUrl = webUrl;
        this.config = config;
    }

    @Override
    public void execute() throws Exception {
        // Null and empty uuid both fail with NO_UUID, and this check comes first, so a missing
        // uuid is reported over a missing login.
        if (TextUtils.isEmpty(uuid)) {
            throw URSException.ofRuntime(NO_UUID, "QR code uuid missing");
        }
        if (TextUtils.isEmpty(config.getToken())) {
            throw URSException.ofRuntime(NOT_LOGGED_IN, "Login required to confirm the QR login of " + webUrl);
        }
    }
}
