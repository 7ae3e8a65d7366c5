package com.netease.cc.common.config;

import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Holds the screen-capture grant between the request (MediaProjectionInterceptor) and the screen
 * that receives the result (onActivityResult request 1).
 */
public class MediaProjectionHolder {
    public static final int REQUEST_CODE = 1;

    private static final MediaProjectionHolder instance = new MediaProjectionHolder();

    public Callback projectionCallback;
    public MediaProjectionManager mMediaProjectionManager;
    public MediaProjection mediaProjection;

    public static MediaProjectionHolder getInstance() {
        return instance;
    }

    /**
     * Hands a capture-intent result to the waiting callback: a projection from the data means
     * granted, anything else denied.
     */
    public void onActivityResult(int resultCode, android.content.Intent data) {
        Callback cb = projectionCallback;
        projectionCallback = null;
        MediaProjection projection = null;
        if (data != null && mMediaProjectionManager != null && resultCode == android.app.Activity.RESULT_OK) {
            projection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        }
        if (projection != null) {
            mediaProjection = projection;
        }
        if (cb == null) {
            return;
        }
        if (projection != null) {
            cb.onGranted();
        } else {
            cb.onDenied();
        }
    }

    public void release() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }
}
