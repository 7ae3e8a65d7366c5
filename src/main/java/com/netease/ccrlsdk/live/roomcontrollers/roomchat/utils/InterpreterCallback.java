package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils;

/**
 * Told by an interpreter that its part of a chat text changed.
 */
public interface InterpreterCallback {
}
