package com.netease.cc.model;

import java.io.Serializable;

/**
 * A page the in-SDK browser opens, with its share settings.
 */
public class BannerInfo implements Serializable {
    public String mLinkUrl;
    public int mShare_enabled;
    public String mShareTitle;
    public String mShareDetail;
}
