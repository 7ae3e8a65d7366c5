/*
 * Stores decoded bitmaps by key so repeat requests skip loading.
 */
package com.netease.loginapi.image.cache.memory;

import android.graphics.Bitmap;

/**
 * 图片内存缓存，以图片id（无id时为地址）为键
 */
public interface BitmapMemoryCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    Bitmap remove(String key);

    void clear();
}
