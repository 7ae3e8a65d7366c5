package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class AuthRequests$8 extends TcpResponseHandler
{

    @Override
    public final void onResponse(String tag, short mainId, short subId, JsonData jsondata)
    {
        BindPhoneInfo bindphoneinfo = JsonModel.parseObject(jsondata.optData(), BindPhoneInfo.class);
        EventBus.getDefault().post(new AuthEvent(AuthEvent.BIND_PHONE_RESULT, bindphoneinfo));
        if (bindphoneinfo != null)
        {
            CLog.i("TAG_REAL_NAME", (new StringBuilder()).append("bindPhone onResponse:").append(bindphoneinfo.toString()).toString());
        }
    }

    @Override
    public final void onTimeout(String tag, short mainId, short subId)
    {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.BIND_PHONE_RESULT, null));
        CLog.w("TAG_REAL_NAME", "bindPhone onTimeout");
    }

    public AuthRequests$8()
    {
    }
}
