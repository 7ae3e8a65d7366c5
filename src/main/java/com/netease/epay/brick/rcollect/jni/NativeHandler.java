/*
 * Connects the app to the native crash library. init loads the library through SoLoader and starts
 * native capture with a tombstone directory under the app's files directory. enter and exit switch
 * the native signal handler on and off. When native code reports a crash it calls crashCallback,
 * which can append the Java stack of the matching thread and forwards the result through the
 * stored EventCallback. The singleton holds both that callback and the initNativeLibOk flag, which
 * the native calls check first.
 */
package com.netease.epay.brick.rcollect.jni;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.brick.rcollect.EventCallback;
import com.netease.epay.brick.rcollect.utils.FileUtils;
import com.netease.epay.brick.rcollect.utils.SoLoader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class NativeHandler {

    private EventCallback callback;

    public static final String TAG = "NativeHandler";
    private boolean initNativeLibOk = false;

    private NativeHandler() {
    }

    public static NativeHandler getInstance() {
        return NativeHandler.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM runs class
     * initialisation once, so exactly one instance is created.
     */
    private static class SingletonHolder {
        private static NativeHandler INSTANCE = new NativeHandler();
    }

    public void enter(Context ctx, EventCallback cb) {
        // The callback is stored first, so it is kept when a re-registration after exit returns
        // early.
        this.callback = cb;
        if (this.initNativeLibOk) {
            int ret = nativeRegisterCrashSignalHandler();
            if (ret == 0) {
                return;
            }
            Log.e(TAG, "register signal failed");
        }

        // Reached when not yet initialised or re-registration failed; the callback stays stored
        // whatever init returns, including for a null ctx.
        this.init(ctx);
    }

    public void exit() {
        // Clearing the callback makes any later native report drop its event in callback(),
        // although the tombstone file is still overwritten there.
        this.callback = null;
        if (this.initNativeLibOk) {
            nativeUnregisterCrashSignalHandler();
        }
    }

    /**
     * Returns -1 for a null ctx and 0 after a successful native init. It returns -3 when loading
     * or native init fails, or when init has already succeeded; enter ignores the value.
     */
    private int init(Context ctx) {
        if (ctx == null) {
            return -1;
        } else if (!this.initNativeLibOk) {
            int soloaderResult = SoLoader.load();
            if (soloaderResult == 0) {
                try {
                    int ret = nativeCrashInit(Build.VERSION.SDK_INT, ctx.getFilesDir() + "/tombstones");
                    if (ret != 0) {
                        Log.e(TAG, "init failed");
                    } else {
                        this.initNativeLibOk = true;
                        return 0;
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "init failed", t);
                }
            }

            return -3;
        } else {
            return -3;
        }
    }

    public void testNativeCrash(boolean multiThread) {
        if (this.initNativeLibOk) {
            nativeTestCrash(multiThread ? 1 : 0);
        }
    }

    private void callback(String path, String type) {
        if (!TextUtils.isEmpty(path)) {
            // The tombstone file is zero-filled by cleanTheDirtyFile before the event is sent, so
            // the listener receives the path of a file whose contents have already been
            // overwritten.
            FileUtils.cleanTheDirtyFile(new File(path));
        }
        if (!TextUtils.isEmpty(type) && this.callback != null) {
            // crashCallback passes the message text as type, so onEvent receives the message first
            // and the tombstone path second.
            this.callback.onEvent(type, path);
        }

    }

    private static String getStacktraceByThreadName(boolean isMainThread, String threadName) {
        try {
            Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = Thread.getAllStackTraces().entrySet().iterator();

            Map.Entry<Thread, StackTraceElement[]> entry;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                entry = iterator.next();
            } while ((!isMainThread || !entry.getKey().getName().equals("main")) && (isMainThread || !entry.getKey().getName().contains(threadName)));

            StringBuilder msg = new StringBuilder();

            StackTraceElement[] elements = entry.getValue();
            int count = elements.length;

            for (int i = 0; i < count; ++i) {
                StackTraceElement ste = elements[i];
                msg.append("    at ").append(ste.toString()).append("\n");
            }

            return msg.toString();
        } catch (Exception e) {
            Log.e(TAG, "getStacktraceByThreadName failed", e);
            return null;
        }
    }

    // Invoked from native code when a native crash has been captured
    private static void crashCallback(String tombstonePath, String filePath, boolean addJavaStacktrace, boolean mainThread, String threadName) {
        String message = filePath;
        if (addJavaStacktrace) {
            String javaStacktrace = getStacktraceByThreadName(mainThread, threadName);
            if (!TextUtils.isEmpty(javaStacktrace)) {
                // The Java frames are appended straight after filePath with no separator. An empty
                // or missing stack leaves the message as filePath alone.
                message = filePath + javaStacktrace;
            }
        }
        NativeHandler.getInstance().callback(tombstonePath, message);
    }

    private static native int nativeRegisterCrashSignalHandler();

    private static native void nativeUnregisterCrashSignalHandler();

    private static native int nativeCrashInit(int sdkVersion, String logDir);

    private static native void nativeTestCrash(int runInNewThread);
}
