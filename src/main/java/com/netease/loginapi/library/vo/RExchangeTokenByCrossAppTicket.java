/*
 * Cross-app token answer, adding no fields to RToken.
 */
package com.netease.loginapi.library.vo;

public class RExchangeTokenByCrossAppTicket extends RToken {
}
