package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class AuthRequests$7 extends TcpResponseHandler
{

    @Override
    public final void onResponse(String tag, short mainId, short subId, JsonData jsondata)
    {
        VerifyCodeInfo verifycodeinfo = JsonModel.parseObject(jsondata.optData(), VerifyCodeInfo.class);
        EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_CODE_RESULT, verifycodeinfo));
        if (verifycodeinfo != null)
        {
            CLog.i("TAG_REAL_NAME", (new StringBuilder()).append("verifyCodeInfo onResponse:").append(verifycodeinfo.toString()).toString());
        }
    }

    @Override
    public final void onTimeout(String tag, short mainId, short subId)
    {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_CODE_RESULT, null));
        CLog.w("TAG_REAL_NAME", "verifyCodeInfo onTimeout");
    }

    public AuthRequests$7()
    {
    }
}
