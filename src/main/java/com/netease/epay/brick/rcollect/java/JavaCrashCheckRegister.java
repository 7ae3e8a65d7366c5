/*
 * Installs this object as the JVM-wide default uncaught exception handler. Each uncaught Java
 * exception is turned into a stack trace string and passed to onEvent, after the ANR handler is
 * told that a Java crash happened. The handler that was installed before is saved at register time
 * and still receives every exception afterwards, so existing crash handling keeps running.
 * unRegister restores that saved handler, but only while this object is still the default.
 */
package com.netease.epay.brick.rcollect.java;

import android.content.Context;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;
import com.netease.epay.brick.rcollect.anr.AnrHandler;
import com.netease.epay.brick.rcollect.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaCrashCheckRegister extends AbsRegister implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public JavaCrashCheckRegister() {
    }

    @Override
    public void register(Context ctx, IAnalyzer analyzer, IDisposer disposer) {
        super.register(ctx, analyzer, disposer);
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // When this instance is already the default, defaultHandler is left untouched. Saving it
        // here would point defaultHandler at this object and make uncaughtException call itself
        // forever.
        if (this.equals(defaultExceptionHandler)) {
            LogUtil.i("UncaughtExceptionHandler is JavaCrashCheckRegister");
        } else {
            this.defaultHandler = defaultExceptionHandler;
            try {
                Thread.setDefaultUncaughtExceptionHandler(this);
            } catch (Exception e) {
                LogUtil.e("setDefaultUncaughtExceptionHandler failed", e);
            }
        }
    }

    @Override
    public void unRegister() {
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If other code has installed its own handler since, that handler is left in place rather
        // than overwritten with the saved one.
        if (!this.equals(defaultExceptionHandler)) {
            LogUtil.i("thread default handler has resetted");
        } else {
            try {
                Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Failures while recording are caught so the previous handler below still receives the
        // crash.
        try {
            this.handleException(thread, ex);
        } catch (Exception e) {
            LogUtil.e("handleException failed", e);
        }

        // Hand the crash on to the previously installed handler
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void handleException(Thread thread, Throwable ex) {
        AnrHandler.getInstance().notifyJavaCrashed();
        try {
            String stackTrace = this.getStackTrace(ex);
            this.onEvent(stackTrace, ex);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter p = new PrintWriter(writer);
        t.printStackTrace(p);
        return writer.toString();
    }
}
