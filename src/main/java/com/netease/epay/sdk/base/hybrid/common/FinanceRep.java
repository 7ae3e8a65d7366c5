/*
 * A JS command's result (code, command name, message and result object), written as JSON by
 * toJSONObject.
 */
package com.netease.epay.sdk.base.hybrid.common;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * js 指令的结果：code 为 0 表示成功
 */
public class FinanceRep {
    public int code;
    public String command;
    public String msg;
    public JSONObject result;

    /**
     * Leaves msg and result null; FinanceHandler.createRep fills in result.
     */
    public static FinanceRep createRep(int code, String command) {
        FinanceRep rep = new FinanceRep();
        rep.code = code;
        rep.command = command;
        return rep;
    }

    /**
     * Each field goes through LogicUtil.jsonPut under a key of the same name.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", code);
        LogicUtil.jsonPut(json, "command", command);
        LogicUtil.jsonPut(json, "msg", msg);
        LogicUtil.jsonPut(json, "result", result);
        return json;
    }
}
