package com.netease.loginapi.impl.callback;

/**
 * 各站点的票据：原样交给调用方
 */
public class TicketsCallback extends PassCallback {
}
