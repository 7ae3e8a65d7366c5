package com.netease.epay.sdk.base.network;

/** Lets tests in other packages build the shared client again after a config change. */
public class HttpClientAccess {
    public static void rebuildClient() {
        HttpClient.okHttpClient = null;
        HttpClient.getClient();
    }
}
