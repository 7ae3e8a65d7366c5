/*
 * Serializable Gson model of the face certification result. status defaults to verifying (2), so a
 * reply without status reads as still under review, not as passed or failed.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 人脸识别认证结果（certify result）的回包
 */
public class ZhimaAuthResult implements Serializable {

    public static final int STATUS_PASSED = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_VERIFYING = 2;

    @SerializedName("biz_no")
    public String bizNo;

    @SerializedName("status")
    public int status = STATUS_VERIFYING;      //0-通过 1-未通过 2-审核中

    @SerializedName("left_times")
    public int leftTimes;                       //今天还能发起的人脸识别次数

    @Override
    public String toString() {
        return "ZhimaAuthResult{bizNo='" + bizNo + "', status=" + status + ", leftTimes=" + leftTimes + "}";
    }
}
