/*
 * Builds a ticket-login URL on the SDK server from the ticket in the reply, and returns that
 * string in place of the reply. NEConfig is not changed.
 */
package com.netease.loginapi.impl.callback;

import android.net.Uri;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * 把换得的票据做成网页地址：打开它即以该账号登录并转到 siteurl
 */
public class WebTicketCallback implements AsyncHttpComms.AsyncCommsCallback {

    private final String siteurl;
    private final String userName;
    private final String uid;

    public WebTicketCallback(String siteurl, String userName, String uid) {
        this.siteurl = siteurl;
        this.userName = userName;
        this.uid = uid;
    }

    @Override
    public Object onSuccess(NEConfig config, Object response) throws Exception {
        // The query is built as ticket, url, then the optional username and uid; Uri.Builder
        // percent-encodes each value, so a siteurl containing "&" or "?" stays a single parameter.
        Uri.Builder url = Uri.parse(URSdk.getServerAddress() + "/ticket/login").buildUpon()
                .appendQueryParameter("ticket", ((RToken2Ticket) response).getTicket())
                .appendQueryParameter("url", siteurl);
        // Null username or uid are left out entirely, rather than sent as empty values.
        if (userName != null) {
            url.appendQueryParameter("username", userName);
        }
        if (uid != null) {
            url.appendQueryParameter("uid", uid);
        }
        return url.build().toString();
    }
}
