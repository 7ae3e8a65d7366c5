/*
 * Cumulative bytes received so far for one image download.
 */
package com.netease.loginapi.image;

/**
 * 网络图片的下载进度，在工作线程中回调；total 未知时为 -1
 */
public interface Progressable {

    void onProgress(long current, long total);
}
