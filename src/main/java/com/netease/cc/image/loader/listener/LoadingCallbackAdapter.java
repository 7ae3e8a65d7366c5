/*
 * Bridges Universal Image Loader's listener interface to ImageLoadCallback, forwarding failure,
 * completion and cancellation.
 */
package com.netease.cc.image.loader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.cc.image.callback.ImageLoadCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class LoadingCallbackAdapter {

    /**
     * Wraps the callback into a Universal Image Loader listener; returns null when there is no callback.
     */
    public final ImageLoadingListener createListener(final ImageLoadCallback loadingCallback) {
        if (loadingCallback == null) {
            return null;
        }

        return new ImageLoadingListener() {

            // The start of loading is not forwarded.
            @Override
            public final void onLoadingStarted(String imageUri, View view) {
            }

            // FailReason, URI and view are dropped; the callback learns only that loading failed.
            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingCallback.onLoadFailed();
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Completion passes the URI and bitmap, while cancellation below passes the URI
                // and view.
                loadingCallback.onLoadComplete(imageUri, loadedImage);
            }

            @Override
            public final void onLoadingCancelled(String imageUri, View view) {
                loadingCallback.onLoadCancelled(imageUri, view);
            }

        };
    }

}
