/*
 * Only empties the online string store named by ID; it has no getters or setters.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

public class OnlineStringConfig extends KVBaseConfig {
    public static final String ID = "com.netease.cc.config.online_string";

    public static void clear() {
        clear(ID);
    }

}
