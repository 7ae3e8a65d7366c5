package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/**
 * The "main" block of a game's live-setting skin: colours of the settings screen.
 */
public class LiveSettingSkinModel implements Serializable {
    public String bgColor;
    public String btnColor;
    public String textColor;
}
