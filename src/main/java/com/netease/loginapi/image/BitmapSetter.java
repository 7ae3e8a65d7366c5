/*
 * Receives loaded, default or error images as a Bitmap on the main thread.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 非View的显示目标，在主线程收到读取到的图片（以及Bitmap形式的默认图、错误图）
 */
public interface BitmapSetter {

    void setBitmap(Bitmap bitmap);
}
