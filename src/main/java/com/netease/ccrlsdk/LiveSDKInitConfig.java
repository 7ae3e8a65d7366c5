/*
 * Serializable set of values a host game supplies to start the live SDK, created only through the
 * nested Builder or from a JSON object. fromJson maps JSON keys onto Builder setters. build copies
 * each Builder field into a fresh instance, so later setter calls leave configs that are already
 * built unchanged. isThirdLogin combines the urs value with a ticket-type check delegated to the
 * singleton manager.
 */
package com.netease.ccrlsdk;

import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveSDKInitConfig implements Serializable {
    public String gameType;
    public String coverUrl;
    public String urs;
    public String gameName;
    public String intentSchemePrefix;
    public String intentSchemePostfix;
    boolean isDebug = false;
    public CCLiveSDKCallback CCLiveSDKCallback;
    /**
     * The -1 lives only on the field; build always overwrites it, so a Builder whose ticketType
     * was never set yields 0.
     */
    public int ticketType = -1;
    public int liveType;
    public String mainTag;
    public String subTag;
    public String gameUid;
    public String extra;

    /**
     * Private, so instances come only from Builder.build.
     */
    private LiveSDKInitConfig() {}

    public boolean isThirdLogin() {
        // True only when NumberParser accepts urs and CCSDKController does not count ticketType as
        // a Unisdk target type.
        return NumberParser.isValid(urs) && !CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(ticketType);
    }

    public static class Builder {
        private String gameType;
        private String gameName;
        private String intentSchemePrefix;
        private boolean isDebug;
        /**
         * No setter exists for this, so every built config carries this postfix.
         */
        private String intentSchemePostfix = "://zhimaauth/content";
        private CCLiveSDKCallback CCLiveSDKCallback;
        private String urs;
        /**
         * Left at 0 unless set; fromJson always passes -1 when the key is absent.
         */
        private int ticketType;
        private int liveType;
        private String mainTag;
        private String subTag;
        private String coverUrl;
        private String gameUid;
        private String extra;

        public Builder gameType(String gameType) {
            this.gameType = gameType;
            return this;
        }

        public Builder gameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder mainTag(String mainTag) {
            this.mainTag = mainTag;
            return this;
        }

        public Builder subTag(String subTag) {
            this.subTag = subTag;
            return this;
        }

        public Builder gameUid(String gameUid) {
            this.gameUid = gameUid;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder urs(String urs) {
            this.urs = urs;
            return this;
        }

        public Builder intentSchemePrefix(String intentSchemePrefix) {
            this.intentSchemePrefix = intentSchemePrefix;
            return this;
        }

        public Builder debugMode(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder sdkCallback(CCLiveSDKCallback callback) {
            this.CCLiveSDKCallback = callback;
            return this;
        }

        public Builder ticketType(int ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        public Builder liveType(int liveType) {
            this.liveType = liveType;
            return this;
        }

        public Builder coverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        /**
         * Copies every Builder field into the new config, including fields left null.
         */
        public LiveSDKInitConfig build() {
            LiveSDKInitConfig config = new LiveSDKInitConfig();
            config.gameName = gameName;
            config.gameType = gameType;
            config.intentSchemePrefix = intentSchemePrefix;
            config.intentSchemePostfix = intentSchemePostfix;
            config.isDebug = isDebug;
            config.urs = urs;
            config.ticketType = ticketType;
            config.liveType = liveType;
            config.CCLiveSDKCallback = CCLiveSDKCallback;
            config.mainTag = mainTag;
            config.subTag = subTag;
            config.coverUrl = coverUrl;
            config.gameUid = gameUid;
            config.extra = extra;
            return config;
        }
    }

    static LiveSDKInitConfig fromJson(JSONObject jsonData, CCLiveSDKCallback sdkCallback) {
        // Missing string keys become empty strings through optString, not null. The JSON key
        // urlScheme feeds intentSchemePrefix, and game_uid feeds gameUid. liveType falls back to
        // SdkConstants.LIVE_TYPE_VIDEO. Debug mode turns on only when isDebug reads as the text
        // "1": "1" or the number 1 gives true, while "true" or a missing key gives false.
        return new Builder().gameType(jsonData.optString("gameType"))
                .gameName(jsonData.optString("gameName"))
                .urs(jsonData.optString("urs"))
                .intentSchemePrefix(jsonData.optString("urlScheme"))
                .ticketType(jsonData.optInt("ticketType", -1))
                .debugMode(jsonData.optString("isDebug", "0").equals("1"))
                .liveType(jsonData.optInt(SdkConstants.LIVE_TYPE, SdkConstants.LIVE_TYPE_VIDEO))
                .mainTag(jsonData.optString("mainTag"))
                .subTag(jsonData.optString("subTag"))
                .coverUrl(jsonData.optString("coverUrl"))
                .gameUid(jsonData.optString("game_uid"))
                .extra(jsonData.optString("extra"))
                .sdkCallback(sdkCallback)
                .build();
    }
}
