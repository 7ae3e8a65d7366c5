/*
 * Builds NightHawkParams records for the "face" monitor type. Each record gets a sub-gate made of
 * BaseData.appId and the device model joined by "$", and the current local time formatted as
 * yyyy-MM-dd HH:mm:ss. The failure variant also fills in the error level, code and message.
 */
package com.netease.epay.sdk.base.nighthawk;

import android.os.Build;

import com.netease.epay.sdk.base.core.BaseData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BizParamGenerator {

    public static NightHawkParams genFaceSuccessParams(String bizDetailType) {
        String subGate = BaseData.appId + "$" + Build.MODEL;
        String bizDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return new NightHawkParams("face", bizDetailType, subGate, bizDatetime, true);
    }

    public static NightHawkParams genFailParams(String bizDetailType,String bizErrorLevel, String errorCode, String errorMsg) {
        String subGate = BaseData.appId + "$" + Build.MODEL;
        String bizDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The bizDetailType argument goes into the constructor's payGate slot. isBizSuccess is
        // false here, while genFaceSuccessParams passes true.
        NightHawkParams params= new NightHawkParams("face", bizDetailType, subGate, bizDatetime, false);
        params.bizErrorLevel=bizErrorLevel;
        params.errorCode=errorCode;
        params.errorMsg=errorMsg;
        return params;
    }
}
