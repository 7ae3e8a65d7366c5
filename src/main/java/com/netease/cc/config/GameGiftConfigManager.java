package com.netease.cc.config;

import com.netease.cc.common.config.GiftConfig;
import com.netease.cc.common.config.JsonTableConfig;
import com.netease.cc.utils.text.NumberParser;

/**
 * Keeps GiftConfig in step with the online config table's "game_gift_config".
 */
public final class GameGiftConfigManager {

    public static final String KEY = "game_gift_config";

    private GameGiftConfigManager() {
    }

    /**
     * Copies the table's current value into GiftConfig; an empty value removes the stored one.
     */
    public static void refresh() {
        String value = JsonTableConfig.getValue(KEY);
        if (NumberParser.isNotEmpty(value)) {
            GiftConfig.saveGiftConfig(value);
        } else {
            GiftConfig.clearGiftConfig();
        }
    }
}
