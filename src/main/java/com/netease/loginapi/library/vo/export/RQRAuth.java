package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.library.vo.BaseResponse;

/**
 * 二维码通知的结果：二维码的 uuid 与它此时的状态
 */
public class RQRAuth extends BaseResponse {

    private String uuid;
    private String status;

    public String getUuid() {
        return uuid;
    }

    public String getStatus() {
        return status;
    }
}
