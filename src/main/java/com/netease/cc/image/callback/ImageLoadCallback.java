/*
 * Callback interface for an image load's outcome: it reports a failure, a completed load with its
 * bitmap, or a cancelled load.
 */
package com.netease.cc.image.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载结果回调
 */
public interface ImageLoadCallback {

    void onLoadFailed();

    void onLoadComplete(String imageUri, Bitmap bitmap);

    void onLoadCancelled(String imageUri, View view);
}
