/*
 * A monitoring event with final fields, made through the nested fluent Builder, whose setters
 * return the builder. build() copies the builder's extras into the event, so later extra() calls
 * on the same builder leave events already built unchanged.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条监控事件
 */
public class Watch {
    public final String action;
    public final String errorCode;
    public final String errorDes;
    public final Map<String, String> extras;

    private Watch(Builder builder) {
        action = builder.action;
        errorCode = builder.errorCode;
        errorDes = builder.errorDes;
        extras = new HashMap<>(builder.extras);
    }

    @Override
    public String toString() {
        return "Watch{action=" + action + ", errorCode=" + errorCode + ", errorDes=" + errorDes + ", extras=" + extras + "}";
    }

    public static class Builder {
        private String action;
        private String errorCode;
        private String errorDes;
        private final Map<String, String> extras = new HashMap<>();

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        /**
         * put replaces an earlier value for the same key, so preset extras such as those SWBuilder
         * sets can be overwritten.
         */
        public Builder extra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorDes(String errorDes) {
            this.errorDes = errorDes;
            return this;
        }

        public Watch build() {
            return new Watch(this);
        }
    }
}
