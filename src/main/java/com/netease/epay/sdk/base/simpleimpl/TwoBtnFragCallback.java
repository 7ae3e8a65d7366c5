/*
 * Base for two-button dialog callbacks. Subclasses supply the message and the right-button action,
 * and may override the labels and the error code.
 */
package com.netease.epay.sdk.base.simpleimpl;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;

/**
 * 双按钮回调，顺便帮忙拼接一下错误码
 */
public abstract class TwoBtnFragCallback {
    public void leftClick(){};
    public abstract void rightClick();

    public String getCode() {
        return null;
    }

    public abstract String getMsg();

    /**
     * Passes getCode, which is null unless overridden, together with getMsg to ErrorCodeUtil to
     * build the text shown.
     */
    public String getMsgWithCode() {
        return ErrorCodeUtil.appendStdCodeIfNeed(getCode(), getMsg());
    }

    public String getLeft() {
        return "取消";
    }

    public String getRight() {
        return "确定";
    }
}
