/*
 * Holds one business's data bus and result callback. deal ends the business by leaving the router,
 * finishing the event's activity and passing the event to the callback.
 */
package com.netease.epay.sdk.controller;

import android.app.Activity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

/**
 * 一次业务的控制器：持有业务数据，收到结果事件时结束业务
 */
public class BaseController {
    public final CustomerDataBus bus;
    private ControllerCallback callback;

    public BaseController(CustomerDataBus bus, ControllerCallback callback) {
        this.bus = bus;
        this.callback = callback;
    }

    /**
     * 结束业务：离开路由，关闭事件所在界面，把结果交给宿主
     */
    public void deal(BaseEvent event) {
        ControllerRouter.remove(this);
        Activity activity = event.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        if (callback != null) {
            ControllerCallback c = callback;
            // Clearing the callback before calling it delivers the result at most once, even if
            // deal runs again or is re-entered from the callback.
            callback = null;
            c.dealResult(event);
        }
    }

    public interface ControllerCallback {
        void dealResult(BaseEvent event);
    }
}
