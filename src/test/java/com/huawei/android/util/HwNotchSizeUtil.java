// Test stand-in for Huawei's ROM class com.huawei.android.util.HwNotchSizeUtil, which only Huawei
// devices carry. It lives in the tests, not in stubs/, so other devices keep lacking it.
package com.huawei.android.util;

public class HwNotchSizeUtil {
    public static boolean notch;

    public static boolean hasNotchInScreen() {
        return notch;
    }
}
