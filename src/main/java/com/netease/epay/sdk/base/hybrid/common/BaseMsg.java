/*
 * Base type for the parsed parameters a FinanceHandler receives.
 */
package com.netease.epay.sdk.base.hybrid.common;

/**
 * js 指令的参数
 */
public class BaseMsg {
    public BaseMsg() {
    }
}
