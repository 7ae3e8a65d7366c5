/*
 * Carries the phone number, the operator id and key, and the operator's callback string exactly as
 * given; the server answers with a one-pass login ticket.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 一键登录：以运营商认证的结果（手机号、运营商 id/key 与其回调串）换一张登录票据
 */
public class OnePassLoginTicketRequest implements Parameterizable {

    private final String username;
    private final String opId;
    private final String opKey;
    private final String callback;

    public OnePassLoginTicketRequest(String username, String id, String key, String callback, NEConfig config) {
        this.username = username;
        this.opId = id;
        this.opKey = key;
        this.callback = callback;
    }
}
