/*
 * Gson target for the bind-phone reply; rcode starts at -1, so a reply lacking the field reads as
 * a failure, not a success.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定手机（TCP 3/27）的回包，rcode为0时成功
 */
public class BindPhoneInfo {

    @SerializedName("rcode")
    public int rcode = -1;

    @SerializedName("mobile")
    public String mobile;

    @Override
    public String toString() {
        return "BindPhoneInfo{rcode=" + rcode + ", mobile='" + mobile + "'}";
    }
}
