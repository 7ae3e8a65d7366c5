/*
 * Loads a remote image into the view. setImageUrl records the latest URL, downloads and decodes on
 * the shared background thread with one lazily created OkHttpClient, then posts the bitmap to the
 * UI thread. A failed load leaves whatever image is already shown, such as the one from
 * defaultRes.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 显示网络图片；加载前和失败时显示默认图
 */
public class NetLoadImageView extends ImageView {
    private static OkHttpClient client;
    private String url;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so it can be chained before setImageUrl.
     */
    public NetLoadImageView defaultRes(int resId) {
        setImageResource(resId);
        return this;
    }

    public void setImageUrl(final String imageUrl) {
        url = imageUrl;
        // An empty URL still replaces the recorded one, so results from earlier pending loads are
        // dropped, but the current image is kept.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The single background thread is shared with other tasks, so images load one at a time.
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(imageUrl);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // 列表复用时只显示最后设置的那张
                            if (imageUrl.equals(url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static Bitmap load(String imageUrl) {
        // try-with-resources closes the response after decoding; a non-2xx status, a network error
        // or undecodable data gives null.
        try (Response response = client().newCall(new Request.Builder().url(imageUrl).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e("load image " + imageUrl, e);
            return null;
        }
    }
}
