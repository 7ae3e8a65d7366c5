/*
 * A suggested action shown as one button, made of its text, type and url. It is built from JSON or
 * from a Parcel and writes itself to a Parcel.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 出错时服务端建议的一个操作，对应一个按钮
 */
public class SuggestAction implements Parcelable {
    /** 打开 actionUrl */
    public static final String TYPE_URL = "url";
    /** 退出当前业务 */
    public static final String TYPE_EXIT = "exit";

    public String buttonText;
    public String actionType;
    public String actionUrl;

    public SuggestAction(String buttonText, String actionType, String actionUrl) {
        this.buttonText = buttonText;
        this.actionType = actionType;
        this.actionUrl = actionUrl;
    }

    public SuggestAction(JSONObject json) {
        // Missing keys become empty strings through optString; the json itself must not be null.
        this(json.optString("buttonText"), json.optString("actionType"), json.optString("actionUrl"));
    }

    protected SuggestAction(Parcel in) {
        // Reads the three strings in the order writeToParcel writes them (text, type, url);
        // changing one order without the other swaps the fields.
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buttonText);
        dest.writeString(actionType);
        dest.writeString(actionUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    /**
     * Android recreates instances from a Parcel through this field, which must be named CREATOR.
     */
    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel in) {
            return new SuggestAction(in);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
