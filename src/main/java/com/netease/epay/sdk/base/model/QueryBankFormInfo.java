/*
 * A plain holder for one string field, bankForm, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * 查询银行表单接口的数据格式
 */
public class QueryBankFormInfo {
    public String bankForm;

}
