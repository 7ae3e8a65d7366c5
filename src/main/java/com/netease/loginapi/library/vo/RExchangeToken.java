/*
 * Token exchange answer, adding no fields to RToken.
 */
package com.netease.loginapi.library.vo;

public class RExchangeToken extends RToken {
}
