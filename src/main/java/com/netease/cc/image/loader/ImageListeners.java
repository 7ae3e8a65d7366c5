/*
 * Static entry point that builds a Universal Image Loader listener from an ImageLoadCallback
 * through a new LoadingCallbackAdapter. A null callback gives a null listener.
 */
package com.netease.cc.image.loader;

import com.netease.cc.image.callback.ImageLoadCallback;
import com.netease.cc.image.loader.listener.LoadingCallbackAdapter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageListeners {

    public static ImageLoadingListener createListener(ImageLoadCallback loadingCallback) {

        return new LoadingCallbackAdapter().createListener(loadingCallback);
    }

}
