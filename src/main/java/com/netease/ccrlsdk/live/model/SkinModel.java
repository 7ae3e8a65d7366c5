/*
 * Holds the live-setting skin for one game type, first loaded from a cached JSON string in
 * AppConfig and replaced when a server response carries a higher version. The cache stores the
 * response's "data" object, so the constructor and parseResponse read the same "version" and
 * "main" keys.
 */
package com.netease.ccrlsdk.live.model;

import android.support.annotation.Nullable;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.NumberParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：视频直播间皮肤
 */

public class SkinModel {

    private static final String TAG = "SkinModel";

    private int gameType;

    @Nullable
    public LiveSettingSkinModel liveSettingSkinModel;

    /**
     * -1 means no usable cache, so any response version of 0 or more counts as newer.
     */
    private int version = -1;

    /**
     * Malformed cached JSON throws inside new JSONObject, is logged, and leaves version at -1 with
     * no skin.
     */
    public SkinModel(int gameType) {
        try {
            this.gameType = gameType;
            String cacheJson = AppConfig.getSkinInfo(gameType);
            CLog.i("SkinManager", "获取皮肤配置缓存 cacheJson:" + cacheJson);
            if (NumberParser.isNotEmpty(cacheJson)) {
                JSONObject jsonObject = new JSONObject(cacheJson);
                version = NumberParser.parseInt(jsonObject.optString("version"));
                JSONObject jsonMain = jsonObject.optJSONObject("main");
                if (jsonMain != null) {
                    liveSettingSkinModel = JsonModel.parseObject(jsonMain, LiveSettingSkinModel.class);
                }
            }
        } catch (JSONException e) {
            CLog.w(TAG, "SkinModel(int gameType) error ", e);
        }
    }

    /**
     * Returns true only when "data.version" is strictly above the held version; e.g. held 3 with
     * response "5" caches data, sets version 5 and returns true, while "3" or a missing version
     * returns false. The cache is written before fields change, and a missing "main" keeps the
     * previous skin.
     */
    public boolean parseResponse(JSONObject jsonObject) {
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData != null) {
            String respVersion = jsonData.optString("version");
            if (NumberParser.isEmpty(respVersion)) {
                return false;
            }
            if (version < NumberParser.parseInt(respVersion)) {
                CLog.i("SkinManager", "获取皮肤配置,当前版本小于最新版本，则更新数据");
                saveSkinInfoCache(jsonData.toString());
                version = NumberParser.parseInt(respVersion);
                JSONObject jsonMain = jsonData.optJSONObject("main");
                if (jsonMain != null) {
                    liveSettingSkinModel = JsonModel.parseObject(jsonMain, LiveSettingSkinModel.class);
                }
                return true;
            }
        }

        return false;
    }

    private void saveSkinInfoCache(String json) {
        AppConfig.setSkinInfo(gameType, json);
    }
}
