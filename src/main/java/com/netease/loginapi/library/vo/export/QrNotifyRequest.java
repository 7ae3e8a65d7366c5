package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 告诉服务端二维码的处理：auth -1 已扫描，9 确认登录（带当前登录的 token）
 */
public class QrNotifyRequest implements Parameterizable {

    private final String uuid;
    private final String webUrl;
    private final int auth;
    private final String token;

    public QrNotifyRequest(String uuid, String webUrl, int auth, NEConfig config) {
        this.uuid = uuid;
        this.webUrl = webUrl;
        this.auth = auth;
        this.token = config.getToken();
    }
}
