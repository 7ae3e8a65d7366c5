package com.netease.loginapi.library.vo;

public class RRegisterMailUser extends RToken {
}
