package com.netease.loginapi.image.cache.disc;

/**
 * 网络地址到本地文件路径的转换：该文件存在时从它读取，否则下载后（除非不缓存于磁盘）写入它
 */
public interface LocalPathTranslator {

    /**
     * @return 本地文件路径，null 表示该地址不在本地保存
     */
    String translate(String url);
}
