package com.netease.loginapi.library.vo.export;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.loginapi.URSdk;

/**
 * 判断扫到的二维码内容是不是 URS 的二维码登录地址：URS 服务上 /qrcode/ 下、带 uuid 的 http(s) 地址
 */
public class QrCodeUrlValidator {

    private final String content;

    public QrCodeUrlValidator(String content) {
        this.content = content;
    }

    /** Content that is no http(s) URL is not valid; null content throws NullPointerException. */
    public boolean isValid() {
        if (!content.startsWith("http://") && !content.startsWith("https://")) {
            return false;
        }
        String server = URSdk.getServerAddress();
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        Uri uri = Uri.parse(content);
        Uri base = Uri.parse(server);
        return TextUtils.equals(uri.getHost(), base.getHost()) && uri.getPort() == base.getPort()
                && uri.getPath() != null && uri.getPath().startsWith("/qrcode/")
                && !TextUtils.isEmpty(uri.getQueryParameter("uuid"));
    }
}
