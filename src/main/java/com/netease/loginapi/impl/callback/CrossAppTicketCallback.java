package com.netease.loginapi.impl.callback;

/**
 * 换得的是另一个应用的 token，不记入本应用的配置，交给调用方
 */
public class CrossAppTicketCallback extends PassCallback {
}
