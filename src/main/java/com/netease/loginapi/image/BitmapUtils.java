/*
 * Estimates how many bytes a decoded bitmap of a given size and config occupies, with a byte
 * budget for enlarging.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Bitmap 大小计算
 */
public class BitmapUtils {
    /**
     * 放大图片时允许的最大内存（字节）
     */
    public static final long MAX_BITMAP_SIZE = 8 * 1024 * 1024;

    /**
     * 按色彩模式计算 w x h 的图片所占字节数，未知模式按每像素 4 字节计
     */
    public static long bitmapSize(int width, int height, Bitmap.Config config) {
        // ARGB_8888 and any config not matched below count as 4 bytes per pixel.
        int bytesPerPixel = 4;
        if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
            bytesPerPixel = 8;
        }
        // The long cast comes first so the product cannot overflow int; 30000 x 30000 x 4 is
        // 3.6e9, which is past Integer.MAX_VALUE.
        return (long) width * height * bytesPerPixel;
    }
}
