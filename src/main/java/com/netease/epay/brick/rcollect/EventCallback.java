package com.netease.epay.brick.rcollect;

/**
 * Receives what a check caught: info is the text (stack or trace), extra what goes with it
 * (Throwable, log or tombstone path, ...).
 */
public interface EventCallback {

    void onEvent(String info, Object extra);
}
