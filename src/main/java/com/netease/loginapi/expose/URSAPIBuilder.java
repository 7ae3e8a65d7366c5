/*
 * Groups a product's NEConfig with a result callback, a tag and a pretask list. URSHttp's
 * setURSAPIBuilder copies the pretasks into each request and reads the other three from here. The
 * setters chain.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.Pretask;
import com.netease.loginapi.impl.task.InitPretask;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组请求共用的设置：产品的配置、结果回调、tag，以及每个请求发出前要执行的任务（自带 InitPretask：未初始化时先初始化）
 */
public class URSAPIBuilder {

    private final NEConfig config;
    private URSAPICallback callback;
    private Object tag;
    private final List<Pretask> pretasks = new ArrayList<>();

    /**
     * @param product the product name the app was given; null uses the default product
     */
    public URSAPIBuilder(String product) {
        // Each builder makes its own NEConfig, but with a Context the state is shared per product
        // through SharedPreferences.
        this.config = new NEConfig(product);
        // InitPretask is registered first, so it runs before any pretask added later through
        // addPretask.
        pretasks.add(new InitPretask(this));
    }

    public NEConfig getConfig() {
        return config;
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    public URSAPIBuilder setCallback(URSAPICallback callback) {
        this.callback = callback;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public URSAPIBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public URSAPIBuilder addPretask(Pretask pretask) {
        pretasks.add(pretask);
        return this;
    }

    /**
     * Returns the live list, so a caller's changes affect later requests that copy it.
     */
    public List<Pretask> getPretasks() {
        return pretasks;
    }
}
