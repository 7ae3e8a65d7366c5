/*
 * SMS code answer: only the common result code and description.
 */
package com.netease.loginapi.library.vo;

public class RAquireSmsCode extends BaseResponse {
}
