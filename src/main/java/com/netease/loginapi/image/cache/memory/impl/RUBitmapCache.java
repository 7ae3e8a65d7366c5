/*
 * A process-wide LruCache of bitmaps, created lazily by get. Keys are image ids or URLs, and sizes
 * are measured in bytes so that eviction follows memory use.
 */
package com.netease.loginapi.image.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

/**
 * 最近使用的图片缓存：按字节计量，上限为可用内存的1/8，超出时丢弃最久未用的
 */
public class RUBitmapCache implements BitmapMemoryCache {
    private static RUBitmapCache sInstance;
    private final LruCache<String, Bitmap> mCache;

    private RUBitmapCache(int maxBytes) {
        // sizeOf returns bytes, so the maxSize given to LruCache is a byte budget.
        mCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapMemoryCache get() {
        if (sInstance == null) {
            // With a 256 MB heap limit the cache gets 32 MB; the min clamps the result to int
            // range for very large heaps.
            sInstance = new RUBitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }
        return sInstance;
    }

    @Override
    public Bitmap get(String key) {
        // LruCache rejects null keys, so null is answered here without a lookup.
        return key == null ? null : mCache.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are dropped silently, because LruCache would throw on them.
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap remove(String key) {
        return key == null ? null : mCache.remove(key);
    }

    @Override
    public void clear() {
        mCache.evictAll();
    }
}
