package com.netease.loginapi.library.vo;

public class RSdkOldInit extends RSdkInit {
}
