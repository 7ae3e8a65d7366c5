/*
 * GradientDrawable that also carries a background image string; a non-empty string means only the
 * image should show.
 */
package com.netease.ccrlsdk.live.model;

import android.graphics.drawable.GradientDrawable;

import com.netease.cc.utils.text.NumberParser;

/**
 * 开播页自定义GradientDrawable
 */

public class LiveGradientDrawable extends GradientDrawable {

    private String bgImg = "";

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    /**
     * False until setBgImg stores a non-empty value.
     */
    public boolean onlyShowBgImg() {
        return NumberParser.isNotEmpty(bgImg);
    }
}
