/*
 * Extends the library's downloader so each HTTP connection it opens carries two extra request
 * headers, taken from its public fields.
 */
package com.netease.cc.image.downloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader that sends the app version and device id as request headers.
 */
public final class HeaderImageDownloader extends BaseImageDownloader {

    public HeaderImageDownloader(Context context) {
        super(context);
    }

    /**
     * Both fields are read on every createConnection call, so a change applies to later downloads.
     * Empty values still send the headers, just with empty content.
     */
    public String appVersion = "";
    public String deviceId = "";

    @Override
    protected final HttpURLConnection createConnection(String url, Object extra) throws IOException {

        HttpURLConnection connection = super.createConnection(url, extra);
        connection.setRequestProperty("version", appVersion);
        connection.setRequestProperty("deviceid", deviceId);

        return connection;
    }

}
