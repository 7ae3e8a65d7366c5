/*
 * Holds remote switches for crash monitoring. query() builds an empty instance and hands it to
 * ConfigQuery under a fixed key, and ConfigQuery fills it through json(). json() copies five
 * things into fields: the package allow list, the SDK version block list, the grouped care-about
 * entries, the feature flags and the block threshold. isEnable combines the allow and block lists
 * for the current app, and the getters expose the rest. A list missing from the JSON stays null,
 * so callers of getCareAboutList must handle null.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashManagerWhiteConfig implements IConfigFromJson {
    private List<String> whiteList;
    private List<String> sdkVersionBlackList;
    private List<String> careAboutList;
    /**
     * Maps each care-about entry to the name of the group it was listed under. It is created with
     * the object, so it is empty rather than null when json() never ran or had no careAbout.
     */
    private Map<String, String> careAboutSourceMap = new HashMap<>();
    private boolean enableJavaCrash;
    private boolean enableNativeCrash;
    private boolean enableANR;
    private boolean enableBlock;
    private long blockThreshold;

    /**
     * The returned object holds whatever queryCfg fed to json(). If nothing was fed, isEnable is
     * false, every flag is false and the threshold is 0.
     */
    public static CrashManagerWhiteConfig query() {
        CrashManagerWhiteConfig config = new CrashManagerWhiteConfig();
        ConfigQuery.getInstance().queryCfg("NEPCrashMangerWhiteListKey", config);
        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONArray whiteListArray = jsonObject.optJSONArray("whiteList");
                if (whiteListArray != null) {
                    whiteList = new ArrayList<>();
                    for (int i = 0; i < whiteListArray.length(); i++) {
                        whiteList.add(whiteListArray.optString(i));
                    }
                }

                JSONArray blackArray = jsonObject.optJSONArray("sdkVersionBlackList");
                if (blackArray != null) {
                    sdkVersionBlackList = new ArrayList<>();
                    for (int i = 0; i < blackArray.length(); i++) {
                        sdkVersionBlackList.add(blackArray.optString(i));
                    }
                }

                // careAbout is an object of named groups, each an array of strings. All groups are
                // flattened into careAboutList in key-iteration order, and non-array values are
                // skipped. An entry listed under two groups appears twice in the list and maps to
                // whichever group was read last.
                JSONObject careAboutObj = jsonObject.optJSONObject("careAbout");
                if (careAboutObj != null) {
                    careAboutList = new ArrayList<>();
                    Iterator<String> keysIt = careAboutObj.keys();
                    while (keysIt.hasNext()) {
                        String key = keysIt.next();
                        Object object = careAboutObj.opt(key);
                        if (object instanceof JSONArray) {
                            JSONArray careAboutArray = (JSONArray) object;

                            for (int i = 0; i < careAboutArray.length(); i++) {
                                String careAboutItem = careAboutArray.optString(i);
                                careAboutList.add(careAboutItem);
                                careAboutSourceMap.put(careAboutItem, key);
                            }
                        }
                    }
                }
                // optBoolean and optLong fall back to false and 0 when a key is missing or can't
                // be converted, so leaving out a flag turns that monitor off.
                enableJavaCrash = jsonObject.optBoolean("enableJavaCrash");
                enableNativeCrash = jsonObject.optBoolean("enableNativeCrash");
                enableANR = jsonObject.optBoolean("enableANR");
                enableBlock = jsonObject.optBoolean("enableBlock");
                blockThreshold = jsonObject.optLong("blockThreshold");
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return this;
    }

    public String careAboutSource(String careAbout) {
        if (careAbout != null && careAboutSourceMap != null) {
            return careAboutSourceMap.get(careAbout);
        }
        return null;
    }

    public boolean isEnable(Context context) {
        boolean isInWhiteList = isInWhiteList(context);
        // Both checks must pass. The app's package must be in the allow list, and the exact string
        // "android" followed by BaseConstants.SDK_VERSION must not be in the block list.
        boolean isBlackSdkVersion = isBlackSdkVersion("android" + BaseConstants.SDK_VERSION);
        return isInWhiteList && !isBlackSdkVersion;
    }

    private boolean isInWhiteList(Context context) {
        boolean result = false;
        // A null context, or a config with no whiteList key, counts as not allowed, so crash
        // reporting stays off by default.
        if (context != null && whiteList != null) {
            String packageName = context.getPackageName();
            result = whiteList.contains(packageName);
        }
        return result;
    }

    private boolean isBlackSdkVersion(String sdkFullName) {
        boolean result = false;
        if (sdkVersionBlackList != null && sdkFullName != null) {

            result = sdkVersionBlackList.contains(sdkFullName);
        }
        return result;
    }

    public List<String> getCareAboutList() {
        return careAboutList;
    }

    public boolean isEnableJavaCrash() {
        return enableJavaCrash;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public boolean isEnableANR() {
        return enableANR;
    }

    public boolean isEnableBlock() {
        return enableBlock;
    }

    public long getBlockThreshold() {
        return blockThreshold;
    }
}
