/*
 * Unchecked error for bad HTTP status or undecodable image data.
 */
package com.netease.loginapi.image;

/**
 * 图片读取或参数错误
 */
public class ImageException extends RuntimeException {

    public ImageException(String message) {
        super(message);
    }
}
