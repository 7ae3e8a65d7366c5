/*
 * An abstract base whose subclasses supply the application Context.
 */
package com.netease.loginapi;

import android.content.Context;

/**
 * URS 接口客户端的基类
 */
public abstract class BaseApiClient {

    public abstract Context getApplicationContext();
}
