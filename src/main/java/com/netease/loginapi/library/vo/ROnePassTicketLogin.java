package com.netease.loginapi.library.vo;

public class ROnePassTicketLogin extends RToken {
}
