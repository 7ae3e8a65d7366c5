/*
 * Holds string keys that identify the channel, debug log file, debug auto-login and web helper
 * tags.
 */
package com.netease.cc.constants;

public final class TagKeys {

    //渠道
    public static String channelTag = "TAG_CHANNEL";

    //调试日志文件
    public static String debugLogFileTag = "TAG_DEBUG_LOG_FILE";

    //调试用自动登录
    public static String debugAutoLoginTag = "TAG_DEBUG_AUTO_LOGIN";

    //网页辅助
    public static String webHelperTag = "TAG_WEB_HELPER";

}
