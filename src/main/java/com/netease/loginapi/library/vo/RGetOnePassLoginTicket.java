package com.netease.loginapi.library.vo;

/**
 * 一键登录的票据，交给 onePassTicketLogin
 */
public class RGetOnePassLoginTicket extends RToken2Ticket {
}
