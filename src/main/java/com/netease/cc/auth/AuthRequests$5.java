package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public final class AuthRequests$5 extends TcpResponseHandler
{

    @Override
    public final void onResponse(String tag, short mainId, short subId, JsonData jsondata)
    {
        if (jsondata.success())
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_SUCCESS, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse");
        } else
        {
            EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_FAILED, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse not successfully");
        }
    }

    @Override
    public final void onTimeout(String tag, short mainId, short subId)
    {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.SYNC_WALLET_FAILED, null));
        CLog.w("TAG_REAL_NAME", "syncWalletRealNameInfo onTimeout");
    }

    public AuthRequests$5()
    {
    }
}
