package com.netease.ccrlsdk.web.js;

/**
 * What a page asks of its host through the JS bridge. Subclasses override what they handle.
 */
public class WebHelperListener {

    /**
     * The page asked to close.
     */
    public void onExit() {
    }
}
