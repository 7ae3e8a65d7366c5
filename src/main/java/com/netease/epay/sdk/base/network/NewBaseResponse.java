/*
 * Holds a response's result code and message, built directly for errors made locally or read from
 * the response JSON.
 */
package com.netease.epay.sdk.base.network;

import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应答的结果码与描述（报文里的 operationResp / detailMsg）及建议操作
 */
public class NewBaseResponse {
    public String retcode;
    public String retdesc;
    public List<SuggestAction> suggestActions;

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    /**
     * Missing keys become empty strings through optString. suggestActions stays null when the
     * array is absent, and entries that are not objects are dropped, so two objects and one number
     * give two actions.
     */
    public NewBaseResponse(JSONObject json) {
        this(json.optString("operationResp"), json.optString("detailMsg"));
        JSONArray actions = json.optJSONArray("suggestActions");
        if (actions != null) {
            suggestActions = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null) {
                    suggestActions.add(new SuggestAction(action));
                }
            }
        }
    }
}
