/*
 * Decides whether network timing monitoring applies to the running app. The decision uses a remote
 * config fetched through ConfigQuery under the key NEPNetPerformanceMonitorConfig, and getInstance
 * reads enabled right after queryCfg returns. json reads a package whitelist and an SDK version
 * blacklist from the "aos" section. isEnabled then requires the package to be whitelisted and the
 * "android" plus SDK_VERSION string not to be blacklisted.
 */
package com.netease.epay.sdk.base.npm;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 性能监控配置
 */
public class NetPerformanceConfig implements IConfigFromJson {
    /**
     * Set true whenever json gets a non-null config, even one without an "aos" section. isEnabled
     * does not consult it.
     */
    private boolean enabled;
    private List<String> pkgWhiteList;
    private List<String> sdkVersionBlackList;

    private static NetPerformanceConfig instance;

    public static NetPerformanceConfig getInstance() {
        if (instance != null)
            return instance;

        // This local variable shadows the static field. When no config arrived, the fresh,
        // unconfigured object is still returned but not cached, so the next call queries again.
        NetPerformanceConfig instance = new NetPerformanceConfig();
        ConfigQuery.getInstance().queryCfg("NEPNetPerformanceMonitorConfig", instance);
        // only cache once a config has actually been received
        NetPerformanceConfig.instance = instance.enabled ? instance : null;
        return instance;
    }

    @Override
    public IConfigFromJson json(JSONObject configJson) {
        if (configJson != null) {
            enabled = true;
            JSONObject androidConfig = configJson.optJSONObject("aos");
            if (androidConfig != null) {
                JSONArray pkgWhiteArr = androidConfig.optJSONArray("pkgWhiteList");
                if (pkgWhiteArr != null) {
                    // The list is created only when the array is present. An absent array leaves
                    // null, which isPackageWhitelisted treats as no package allowed.
                    pkgWhiteList = new ArrayList<>();
                    for (int i = 0; i < pkgWhiteArr.length(); i++) {
                        pkgWhiteList.add(pkgWhiteArr.optString(i));
                    }
                }
                JSONArray sdkVersionBlackArr = androidConfig.optJSONArray("sdkVersionBlackList");
                if (sdkVersionBlackArr != null) {
                    // An absent blacklist leaves null, which means no version is blocked.
                    sdkVersionBlackList = new ArrayList<>();
                    for (int i = 0; i < sdkVersionBlackArr.length(); i++) {
                        sdkVersionBlackList.add(sdkVersionBlackArr.optString(i));
                    }
                }
            }
        }
        return this;
    }

    public boolean isEnabled(Context context) {
        // The version is looked up with the "android" prefix. For example, a version of 1.0 is
        // checked as "android1.0".
        return isPackageWhitelisted(context) && !isVersionBlacklisted("android" + BaseConstants.SDK_VERSION);
    }

    private boolean isPackageWhitelisted(Context context) {
        if (context != null && pkgWhiteList != null) {
            // An entry of "*" admits every package. Otherwise the exact package name must appear,
            // so ["com.a"] enables only com.a.
            return pkgWhiteList.contains("*") ? true : pkgWhiteList.contains(context.getPackageName());
        }
        return false;
    }

    private boolean isVersionBlacklisted(String version) {
        return sdkVersionBlackList != null && version != null ? sdkVersionBlackList.contains(version) : false;
    }
}
