/*
 * Base for a check that runs before a business flow; subclasses do the work in execute and report
 * through the controller.
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.controller.BaseController;

/**
 * 业务开始前在 CommonEntranceActivity 中执行的检查；结果交给 controller
 */
public abstract class AbsPreCheckAction {
    protected SdkActivity activity;
    protected BaseController controller;

    public AbsPreCheckAction(SdkActivity activity, BaseController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public abstract void execute();

    /**
     * 界面销毁时调用
     */
    public void destroy() {
        // Only the activity is cleared; the controller is kept.
        activity = null;
    }
}
