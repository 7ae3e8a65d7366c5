/*
 * Logout answer: only the common result code and description.
 */
package com.netease.loginapi.library.vo;

public class RLogout extends BaseResponse {
}
