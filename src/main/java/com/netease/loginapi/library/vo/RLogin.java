/*
 * Login answer, adding no fields to RToken.
 */
package com.netease.loginapi.library.vo;

public class RLogin extends RToken {
}
