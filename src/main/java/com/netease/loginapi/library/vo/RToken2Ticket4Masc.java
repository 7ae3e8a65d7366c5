package com.netease.loginapi.library.vo;

public class RToken2Ticket4Masc extends RToken2Ticket {
}
