/*
 * Loads the rcollect native library once per process. Returns 0 when the library is available or
 * -2 when loading throws; failures are not remembered, so the next call tries again.
 */
package com.netease.epay.brick.rcollect.utils;

public class SoLoader {
    private static final String LIB_NAME = "rcollect";
    private static boolean isLoaded = false;

    public SoLoader() {
    }

    public static int load() {
        if (!isLoaded) {
            try {
                System.loadLibrary(LIB_NAME);
                isLoaded = true;
            } catch (Throwable t) {
                isLoaded = false;
                LogUtil.e("System.loadLibrary failed", t);
                return -2;
            }
        }

        return 0;
    }
}
