/*
 * Keeps a static, insertion-ordered registry of controllers by name, in which the most recently
 * added one is the top. Each add also records the name as a step in DataPointCaches. JsonBuilder
 * reads the top controller's bus through getTopBus.
 */
package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.datac.DataPointCaches;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按名字登记正在进行的业务控制器，最后登记的在最上层
 */
public class ControllerRouter {
    private static final Map<String, BaseController> controllers = new LinkedHashMap<>();

    public static synchronized void add(String name, BaseController controller) {
        // Removing first moves a re-added name to the end, because put alone keeps an existing
        // key's position, so the re-added controller becomes the top.
        controllers.remove(name);
        controllers.put(name, controller);
        DataPointCaches.addControllerStep(name);
    }

    public static synchronized Object getController(String name) {
        return name == null ? null : controllers.get(name);
    }

    public static synchronized void remove(BaseController controller) {
        // Removing from values() drops only the first entry mapped to this controller.
        controllers.values().remove(controller);
    }

    public static synchronized BaseController getTopController() {
        // Copies the values so the last one can be indexed; an empty registry gives null.
        List<BaseController> list = new ArrayList<>(controllers.values());
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static CustomerDataBus getTopBus() {
        BaseController top = getTopController();
        return top != null ? top.bus : null;
    }
}
