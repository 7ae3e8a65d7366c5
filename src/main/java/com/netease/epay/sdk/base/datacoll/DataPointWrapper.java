/*
 * Builds one analytics data point: the constructor fills it with context read from BaseData and
 * CoreData, the chained setters add event fields, and build hands back the same dataPoint that was
 * filled. Every setter returns this so calls can chain, and build returns the field itself, so
 * changes made through the wrapper after build still show in the returned point.
 */
package com.netease.epay.sdk.base.datacoll;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.DigestUtil;

import java.util.Map;

public class DataPointWrapper extends BaseDataPointWrapper {
    @Deprecated
    public DataPointWrapper() {
        appendAttrs("channel", BaseData.appChannel);
        // accid is left out for an empty account id as well as a null one; appendAttrs alone would
        // only drop the null case.
        if (!TextUtils.isEmpty(BaseData.accountId)) {
            appendAttrs("accid", BaseData.accountId);
        }
        // A null scenes still writes sdkChannel, as an empty string.
        appendAttrs("sdkChannel", CoreData.scenes != null ? CoreData.scenes.channel : "");
        appendAttrs("pfid", BaseData.getBus().orderPlatformId);
        appendAttrs("ordid", BaseData.getBus().orderId);
        appendAttrs("epaySDKVersion", "android" + BaseConstants.SDK_VERSION);
        if (!TextUtils.isEmpty(BaseData.getBus().sessionId)) {
            // Only the MD5 digest of the session id is sent, and nothing when it is empty.
            appendAttrs("sessionid", DigestUtil.getMD5(BaseData.getBus().sessionId));
        }
        // userId is set even when accountId is empty, unlike accid above.
        userId(BaseData.accountId);
        initFIXEDPARAM();
    }

    private void initFIXEDPARAM() {
        // deviceUdid works as a done flag: once FIXED_PARAM holds it, later wrappers leave both
        // entries as they are.
        if (!FIXED_PARAM.containsKey("deviceUdid")) {
            FIXED_PARAM.put("epaySDKVersion", "android" + BaseConstants.SDK_VERSION);
            FIXED_PARAM.put("deviceUdid", BaseData.uuid_HABO);
        }
    }


    @Override
    public DataPointWrapper eventId(String eventId) {
        dataPoint.eventId = eventId;
        return this;
    }

    @Override
    public DataPointWrapper category(String category) {
        dataPoint.category = category;
        return this;
    }

    @Override
    public DataPointWrapper label(String label) {
        dataPoint.label = label;
        return this;
    }

    @Override
    public DataPointWrapper userId(String userId) {
        dataPoint.userId = userId;
        return this;
    }

    @Override
    public DataPointWrapper appendAttrs(String key, String val) {
        // A null value removes the key, so appendAttrs(k, null) clears a value set earlier, for
        // example by the constructor.
        if (val == null) {
            dataPoint.attributes.remove(key);
        } else {
            dataPoint.attributes.put(key, val);
        }
        return this;
    }

    @Override
    public DataPointWrapper attrs(Map<String, String> val) {
        // A null map is ignored; keys in val overwrite existing attributes of the same name.
        if (val != null) {
            dataPoint.attributes.putAll(val);
        }
        return this;
    }

    @Override
    public DataPoint build() {
        return dataPoint;
    }
}
