/*
 * Holds the current access scenario as a static field, null until set, and forwards the
 * host-package check to SdkConfig.
 */
package com.netease.epay.sdk.base.core;

/**
 * 当前业务场景
 */
public class CoreData {

    /** 接入场景，为 null 时表示未指定 */
    public static Scenes scenes;

    public static boolean inKaola() {
        return SdkConfig.isInKaolaApp();
    }

    public static class Scenes {
        public String channel;

        public Scenes(String channel) {
            this.channel = channel;
        }
    }
}
