/*
 * Chooses the server host and port once, when the class loads. Debug mode uses a fixed LAN address
 * and port 4600, and otherwise a random host from the pool with port 8080; changing devMode later
 * doesn't update them.
 */
package com.netease.cc.constants;

import java.util.Random;

/**
 * 服务器地址
 *
 */
public final class ServerAddress {

    private final static String[] hostPool = new String[] {
            "203.0.113.36",
            "203.0.113.38",
            "203.0.113.39",
            "203.0.113.77",
            "203.0.113.78"
    };

    /**
     * 调试模式使用固定IP，否则从候选服务器中随机选择
     */
    public static String defaultHost = pickHost();
    public static int defaultPort = UrlConfig.devMode ? 4600 : 8080;

    public static String pickHost() {
        // 调试模式使用固定IP
        if (UrlConfig.devMode) {
            return "192.168.45.144";
        }

        // 随机选择服务器IP
        int random = Math.abs(new Random().nextInt() % hostPool.length);
        return hostPool[random];
    }

}
