/*
 * Turns a ticket reply into a MobileSecureCenter object whose URL the given config formats from
 * the ticket.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;

/**
 * 以换得的票据做出已登录用户的安全中心地址
 */
public class MascUrlCallback implements AsyncHttpComms.AsyncCommsCallback {

    private final MobileSecureCenterUrlConfig urlConfig;

    public MascUrlCallback(MobileSecureCenterUrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        // The caller receives the new MobileSecureCenter object in place of the server reply;
        // NEConfig is not changed.
        return new MobileSecureCenter(urlConfig.formatLoginUrl(((RToken2Ticket4Masc) response).getTicket()));
    }
}
