package com.netease.cc.auth;

import com.netease.cc.auth.event.AuthEvent;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class AuthRequests$3 extends TcpResponseHandler
{

    @Override
    public final void onResponse(String tag, short mainId, short subId, JsonData jsondata)
    {
        if (jsondata.success())
        {
            ZhimaVerifyInfo zhimaverifyinfo = JsonModel.parseObject(jsondata.optData(), ZhimaVerifyInfo.class);
            if (zhimaverifyinfo != null)
            {
                CLog.i("TAG_REAL_NAME", (new StringBuilder()).append("zhimaCertify onResponse successfully:").append(zhimaverifyinfo.toString()).toString());
            }
            EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_SUCCESS, zhimaverifyinfo));
        } else
        {
            String reason;
            if (jsondata.mJsonData == null)
            {
                reason = null;
            } else
            {
                reason = jsondata.mJsonData.optString("reason");
            }
            CLog.i("TAG_REAL_NAME", (new StringBuilder()).append("zhimaCertify onResponse not successfully:").append(reason).toString());
            EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_FAILED, reason));
        }
    }

    @Override
    public final void onTimeout(String tag, short mainId, short subId)
    {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.ZHIMA_CERTIFY_FAILED,
                ResourceUtil.getString(R.string.ccrlsdk_text_zhima_auth_timeout, new Object[0])));
        CLog.w("TAG_REAL_NAME", "zhimaCertify onTimeout");
    }

    public AuthRequests$3()
    {
    }
}
