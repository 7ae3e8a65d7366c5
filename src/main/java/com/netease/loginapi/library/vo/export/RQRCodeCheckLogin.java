package com.netease.loginapi.library.vo.export;

/**
 * 扫描二维码地址的结果：uuid、状态，以及要登录的网页
 */
public class RQRCodeCheckLogin extends RQRAuth {

    private String webUrl;

    public String getWebUrl() {
        return webUrl;
    }
}
