/*
 * Receives a handler's FinanceRep to send back to the page.
 */
package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * 把 js 指令的结果交回页面
 */
public interface JsCallback {
    void confirm(FinanceRep rep);
}
