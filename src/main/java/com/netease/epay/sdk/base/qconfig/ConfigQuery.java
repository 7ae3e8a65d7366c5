/*
 * Keeps the remote configuration as one JSON object in a process-wide instance. init loads the
 * copy saved in shared preferences and then calls update. update requests get_sdk_configs.htm and,
 * when the response has a configs object, replaces the in-memory copy and saves it. queryCfg hands
 * the entry for one key to an IConfigFromJson target; before init or a successful fetch, targets
 * receive null.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置：从服务端取回全部配置项并保存在设备上，queryCfg 立即用保存的配置填充目标
 */
public class ConfigQuery {
    private static final String URL = "get_sdk_configs.htm";
    private static final String SP_NAME = "epaysdk_qconfig";
    private static final String SP_KEY = "configs";
    private static final String KEY_DM_CONFIGS = "NEPSdkDmConfigs";

    private static ConfigQuery instance;

    /**
     * Set by init; until then, update still applies fetched configs in memory but does not save
     * them.
     */
    private SharedPreferences sp;
    private JSONObject configs;

    public static synchronized ConfigQuery getInstance() {
        if (instance == null) {
            instance = new ConfigQuery();
        }
        return instance;
    }

    /**
     * 读出设备上保存的配置，再向服务端更新
     */
    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String saved = sp.getString(SP_KEY, null);
        // A broken saved string is logged and ignored, leaving configs unchanged, and the fetch
        // still runs.
        if (saved != null) {
            try {
                setConfigs(new JSONObject(saved));
            } catch (JSONException e) {
                LogUtil.e("saved config broken", e);
            }
        }
        update();
    }

    /**
     * 取回服务端的全部配置项，保存后生效
     */
    public void update() {
        // No dialog and no activity, so this can run from init with only a Context; the result
        // arrives later on the main thread.
        HttpClient.startRequest(URL, new JsonBuilder().build(), false, null, new AbsNetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject ret) {
                // A response without a configs object leaves both the in-memory and saved copies
                // untouched.
                JSONObject fetched = ret != null ? ret.optJSONObject("configs") : null;
                if (fetched != null) {
                    setConfigs(fetched);
                    if (sp != null) {
                        sp.edit().putString(SP_KEY, fetched.toString()).apply();
                    }
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // 取不到时继续用保存的配置
                LogUtil.e("config update failed: " + response.retcode + " " + response.retdesc);
                // Returning true keeps the failure from reaching the other failure hooks.
                return true;
            }
        });
    }

    /**
     * Synchronized together with queryCfg, so a lookup sees one whole configs object, either the
     * old one or the new one.
     */
    private synchronized void setConfigs(JSONObject configs) {
        this.configs = configs;
    }

    /**
     * 用 key 对应的配置项（没有则 null）同步调用 target.json
     */
    public synchronized IConfigFromJson queryCfg(String key, IConfigFromJson target) {
        return target.json(configs != null ? configs.optJSONObject(key) : null);
    }

    /**
     * Returns a new object on each call; when there is no NEPSdkDmConfigs entry, its switches keep
     * their default of false.
     */
    public SdkDmConfigs getDmConfigs() {
        SdkDmConfigs dmConfigs = new SdkDmConfigs();
        queryCfg(KEY_DM_CONFIGS, dmConfigs);
        return dmConfigs;
    }
}
