/*
 * Turns relative paths into full URLs by prefixing the monitor, web, API or share host, choosing
 * the dev or production host from UrlConfig.devMode on each call. Any input that already starts
 * with "http" is returned unchanged, so absolute URLs pass through. The two share variants use the
 * same hosts and differ only in scheme.
 */
package com.netease.cc.constants;

import android.text.TextUtils;

public final class UrlBuilder {

    public static String withMonitorHost(String withoutHostUrl) {
        if (!isRelativeUrl(withoutHostUrl)) {
            return withoutHostUrl;
        }
        String host;
        if (UrlConfig.devMode) {
            host = "http://monitor-dev.example";
        } else {
            host = "http://monitor.example";
        }
        return host + withoutHostUrl;
    }

    public static String withWebHost(String withoutHostUrl) {
        if (!isRelativeUrl(withoutHostUrl)) {
            return withoutHostUrl;
        }
        String host;
        if (UrlConfig.devMode) {
            host = "https://web-dev.example";
        } else {
            host = "https://web.example";
        }
        return host + withoutHostUrl;
    }

    public static String withApiHost(String withoutHostUrl) {
        if (!isRelativeUrl(withoutHostUrl)) {
            return withoutHostUrl;
        }
        String host;
        if (UrlConfig.devMode) {
            host = "http://api-dev.example";
        } else {
            host = "http://api.example";
        }
        return host + withoutHostUrl;
    }

    public static String withMshareHost(String withoutHostUrl) {
        if (!isRelativeUrl(withoutHostUrl)) {
            return withoutHostUrl;
        }
        String host;
        if (UrlConfig.devMode) {
            host = "http://share-dev.example";
        } else {
            host = "http://share.example";
        }
        return host + withoutHostUrl;
    }

    public static String withHttpsMshareHost(String withoutHostUrl) {
        if (!isRelativeUrl(withoutHostUrl)) {
            return withoutHostUrl;
        }
        String host;
        if (UrlConfig.devMode) {
            host = "https://share-dev.example";
        } else {
            host = "https://share.example";
        }
        return host + withoutHostUrl;
    }

    /**
     * Null and empty count as relative; any other string is relative unless it begins with "http",
     * which also covers "https".
     */
    public static boolean isRelativeUrl(String url) {
        return TextUtils.isEmpty(url) || !url.startsWith("http");
    }

}
