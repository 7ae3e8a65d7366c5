/*
 * Rx Consumer that logs what it receives as a warning under "TAG_RX2"; the argument is cast to
 * Throwable, so anything else throws ClassCastException.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.log.Log;

import io.reactivex.functions.Consumer;

/**
 * Consumer to log error
 */
public final class ErrorLogConsumer implements Consumer {

    @Override
    public final void accept(Object o) throws Exception {
        Log.w("TAG_RX2", "ErrorHandler:" + ((Throwable) o));
    }
}
