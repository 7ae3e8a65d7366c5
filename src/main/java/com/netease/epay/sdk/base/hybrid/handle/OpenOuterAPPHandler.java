/*
 * Opens an external app or page chosen by the page's request. It prefers the request's openURL
 * when the named package is installed, falls back to backupURL otherwise, and reports -1 when
 * neither applies. Otherwise it fires an ACTION_VIEW intent and reports 0.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.MappingErrorCode;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OpenOuterAPPMsg;
import com.netease.epay.sdk.base.util.AppUtils;

import org.json.JSONObject;

/**
 * 打开外部第三方app
 */
public class OpenOuterAPPHandler extends FinanceHandler<OpenOuterAPPMsg> {

    @Override
    protected OpenOuterAPPMsg buildMsgFromJson(JSONObject json) {
        return new OpenOuterAPPMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, OpenOuterAPPMsg msg, JsCallback callback) {

        String uri = null;
        // The primary URL needs both the package to be installed and openURL to be non-empty;
        // failing either, only backupURL is tried.
        if (AppUtils.isPackageInstalled(msg.packageName, context) && !TextUtils.isEmpty(msg.openURL)) {
            // When the host is the epay app and the link starts with "epay163", the current
            // business flow is ended as a user abort before the link is opened.
            if (AppUtils.isEpayApp(context) && msg.openURL.startsWith("epay163")) {
                BaseData.callExit(MappingErrorCode.Common.FAIL_USER_ABORT_CODE, "用户手动退出该业务");
            }
            uri = msg.openURL;
        } else {
            if (!TextUtils.isEmpty(msg.backupURL)) {
                uri = msg.backupURL;
            }
        }
        // Neither URL usable: reply -1 and launch nothing.
        if (uri == null) {
            callback.confirm(createRep(-1, null));
            return;
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // If no activity can handle the URI nothing is started, yet the reply is still 0.
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent);
        }
        callback.confirm(createRep(0, null));
    }
}
