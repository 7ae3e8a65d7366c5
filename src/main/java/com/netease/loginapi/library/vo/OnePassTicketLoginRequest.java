/*
 * Logs in with the ticket that the one-pass ticket request returns; only the ticket is carried,
 * and the options are not kept.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * 以一键登录票据登录
 */
public class OnePassTicketLoginRequest implements Parameterizable {

    private final String ticket;

    public OnePassTicketLoginRequest(String ticket, LoginOptions options, NEConfig config) {
        this.ticket = ticket;
    }
}
