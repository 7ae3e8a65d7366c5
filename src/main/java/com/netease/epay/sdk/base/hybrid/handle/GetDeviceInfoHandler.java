/*
 * Answers a page request for device and SDK facts with one JSON reply through the callback. No
 * input is parsed. handleRequest reads static SDK state (BaseData, BaseConstants), the OS level,
 * the Context's package and the WebView's measured size. It sets the reply as the result of a
 * success response.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * 获取终端信息
 */
public class GetDeviceInfoHandler extends FinanceHandler<BaseMsg> {

    /**
     * Returns null because no request field is read; handleRequest builds its reply without using
     * msg.
     */
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return null;
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback) {
        // Code 0 marks success; the handler's own command is echoed so the page can match the
        // reply to its call.
        FinanceRep rep = FinanceRep.createRep(0, command);
        JSONObject jsonObject = new JSONObject();
        // The antiInfo key is always present, as an empty string when no risk info has been
        // gathered, so the page never sees a missing key.
        if (BaseData.riskInfo != null) {
            LogicUtil.jsonPut(jsonObject, "antiInfo", BaseData.riskInfo.toString());
        } else {
            LogicUtil.jsonPut(jsonObject, "antiInfo", "");
        }
        LogicUtil.jsonPut(jsonObject, "sdkVersion", BaseConstants.SDK_VERSION);
        LogicUtil.jsonPut(jsonObject, "sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // With a null Context the appId and appVersion keys are left out rather than sent empty.
        if (context != null) {
            LogicUtil.jsonPut(jsonObject, "appId", context.getPackageName());
            LogicUtil.jsonPut(jsonObject, "appVersion", AppUtils.getAppVersionCode(context.getPackageName(), context));
        }
        LogicUtil.jsonPut(jsonObject, "model", BaseConstants.PHONE_MODEL_NAME);
        LogicUtil.jsonPut(jsonObject, "modelDesc", BaseConstants.PHONE_MODEL_NAME);
        // Measured sizes are raw pixels and read 0 until the view has been laid out; scale is the
        // display density, e.g. 3.0, to convert them to CSS pixels.
        if (webView != null) {
            LogicUtil.jsonPut(jsonObject, "width", String.valueOf(webView.getMeasuredWidth()));
            LogicUtil.jsonPut(jsonObject, "height", String.valueOf(webView.getMeasuredHeight()));
            LogicUtil.jsonPut(jsonObject, "scale", String.valueOf(webView.getResources().getDisplayMetrics().density));
        }
        LogicUtil.jsonPut(jsonObject, "deviceUUID", BaseData.deviceId);
        rep.result = jsonObject;
        // The reply is delivered once, on the calling thread, with no error path.
        callback.confirm(rep);

    }
}
