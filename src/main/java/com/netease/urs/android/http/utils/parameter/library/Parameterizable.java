package com.netease.urs.android.http.utils.parameter.library;

/**
 * 可作为请求参数的对象：其字段（名字即参数名）由 {@link com.netease.urs.android.http.utils.parameter.ParameterUtil#toNameValuePairs} 取出
 */
public interface Parameterizable {
}
