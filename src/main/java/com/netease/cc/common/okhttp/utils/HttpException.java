/*
 * Checked exception for failed HTTP calls that can carry the status code, status message and body
 * text of an OkHttp Response. Callers create it with one of the Exception constructors and chain
 * withResponse to copy the response data. Until then code() is 0 and message() and body() are
 * null.
 */
package com.netease.cc.common.okhttp.utils;

import java.util.Locale;

import okhttp3.Response;

/**
 * 请求HTTP错误相关的，携带了服务器返回的数据和状态码，用于给调用方使用
 */
public final class HttpException extends Exception {

    private int code;
    private String message;
    private String body;

    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /**
     * 携带响应
     */
    public final HttpException withResponse(Response response) {
        if (response != null) {
            this.code = response.code();
            this.message = response.message();

            try {
                // This reads and consumes the body, so the response body cannot be read again
                // afterward; a missing body or a read error leaves body as an empty string.
                this.body = response.body().string();
            } catch (Exception e) {
                this.body = "";
            }
        }

        return this;
    }

    public final int code() {
        return code;
    }

    public final String message() {
        return message;
    }

    public final String body() {
        return body;
    }

    @Override
    public final String toString() {
        final String localizedMessage = getLocalizedMessage();
        // E.g. detail "timeout", code 500, message "Server Error" and body "a\nb" give
        // "...HttpException: timeout {code=500, message='Server Error', body='ab'}"; a null detail
        // leaves nothing before the brace.
        return String.format(Locale.getDefault(), "%s: %s{code=%d, message='%s', body='%s'}",
                getClass().getName(),

                localizedMessage == null ? "" : localizedMessage + " ",

                code,
                message,
                // 去掉body里面的换行
                body == null ? null : body.replaceAll("\n", ""));
    }

}
