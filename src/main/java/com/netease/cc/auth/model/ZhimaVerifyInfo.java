/*
 * Serializable Gson model holding the two strings of the certify reply; toString prints both for
 * logging.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发起人脸识别认证（certify）的回包：本次认证的业务号和去做人脸识别的页面地址
 */
public class ZhimaVerifyInfo implements Serializable {

    @SerializedName("biz_no")
    public String bizNo;        //认证业务号，查询结果时带上

    @SerializedName("url")
    public String url;          //人脸识别页面，识别完成后回跳 from_app

    @Override
    public String toString() {
        return "ZhimaVerifyInfo{bizNo='" + bizNo + "', url='" + url + "'}";
    }
}
