package com.netease.loginapi.library.vo;

public class RUpdateToken extends RToken {
}
