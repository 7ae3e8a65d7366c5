/*
 * Returns the bitmap to cache and show in place of source.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 在工作线程中对读取（压缩）后的图片进行变换，变换结果被缓存和显示
 */
public interface ImageTransformer {

    Bitmap transform(Bitmap source);
}
