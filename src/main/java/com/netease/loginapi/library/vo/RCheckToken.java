/*
 * Token check answer, adding no fields to RToken.
 */
package com.netease.loginapi.library.vo;

public class RCheckToken extends RToken {
}
