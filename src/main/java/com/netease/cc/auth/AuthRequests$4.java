package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class AuthRequests$4 extends TcpResponseHandler
{

    @Override
    public final void onResponse(String tag, short mainId, short subId, JsonData jsondata)
    {
        JSONObject jsonobject = jsondata.optData();
        if (jsonobject != null)
        {
            CLog.i("TAG_REAL_NAME", (new StringBuilder()).append("zhimaCertifyResult onResponse:").append(jsonobject.toString()).toString());
            ZhimaAuthResult zhimaauthresult = JsonModel.parseObject(jsonobject, ZhimaAuthResult.class);
            EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_RESULT, zhimaauthresult));
        }
    }

    @Override
    public final void onTimeout(String tag, short mainId, short subId)
    {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_RESULT, null));
        CLog.w("TAG_REAL_NAME", "zhimaCertifyResult onTimeout");
    }

    public AuthRequests$4()
    {
    }
}
