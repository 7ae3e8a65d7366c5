package com.netease.loginapi.impl.callback.export;

import com.netease.loginapi.impl.callback.PassCallback;

/**
 * 二维码扫描与确认的结果（RQRCodeCheckLogin 或 RQRAuth）原样交给调用方
 */
public class QrVerifyCallback extends PassCallback {
}
