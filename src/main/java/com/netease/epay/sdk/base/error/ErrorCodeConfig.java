/*
 * Holds one error-code entry: the code, its mapped code and its level.
 */
package com.netease.epay.sdk.base.error;

/**
 * error_code.json 中的一项
 */
public class ErrorCodeConfig {
    public String code;
    public String mappingCode;
    public String level;
}
