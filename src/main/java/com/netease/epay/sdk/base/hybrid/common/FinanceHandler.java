/*
 * Handles one JS command. handle records the command name, parses params with buildMsgFromJson,
 * then calls handleRequest. createRep reads the recorded name, so it must run after handle; if one
 * instance is reused, replies carry the latest command's name.
 */
package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * 处理一种 js 指令
 */
public abstract class FinanceHandler<T extends BaseMsg> {
    /** 当前处理的指令名 */
    protected String command;

    protected abstract T buildMsgFromJson(JSONObject json);

    protected abstract void handleRequest(WebView webView, Context context, T msg, JsCallback callback);

    public void handle(WebView webView, Context context, String command, JSONObject params, JsCallback callback) {
        // Stored before handleRequest, so a reply built inside it carries this command's name.
        this.command = command;
        handleRequest(webView, context, buildMsgFromJson(params), callback);
    }

    public FinanceRep createRep(int code, JSONObject result) {
        FinanceRep rep = FinanceRep.createRep(code, command);
        rep.result = result;
        return rep;
    }
}
