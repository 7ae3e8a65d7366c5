/*
 * Mutable pair of width and height in pixels.
 */
package com.netease.loginapi.image;

/**
 * 宽高
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
