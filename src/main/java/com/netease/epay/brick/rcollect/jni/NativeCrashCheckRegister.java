/*
 * Watches for native crashes. register stores the analyzer and disposer in the base class, then
 * starts NativeHandler with this as the callback; unRegister makes NativeHandler exit.
 */
package com.netease.epay.brick.rcollect.jni;

import android.content.Context;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;

/**
 * Native crashes come back from NativeHandler through onEvent(crash text, tombstone path).
 */
public class NativeCrashCheckRegister extends AbsRegister {

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        // Stored before enter, so a crash reported right away already finds the analyzer.
        super.register(context, analyzer, disposer);
        NativeHandler.getInstance().enter(context, this);
    }

    @Override
    public void unRegister() {
        NativeHandler.getInstance().exit();
    }
}
