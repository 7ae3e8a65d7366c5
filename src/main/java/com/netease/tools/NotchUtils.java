/*
 * Detects a screen cutout on the Unity activity in two ways. IsSureNotch uses the platform
 * DisplayCutout API on Android P and later. IsManufactoryNotch picks a device-specific check by a
 * substring of the given manufacturer name and runs it through a system feature query or
 * reflection. Both public methods wrap private ones and turn any exception into false.
 */
package com.netease.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchUtils {
    public static final String TAG = "Unity";

    @SuppressLint("NewApi")
    private static boolean IsSureNotchInternal() {
        // Below P no check is made and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "!!! Build.VERSION.SDK_INT >= P");
            DisplayCutout displayCutout =
                    UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                int safeInsetLeft = displayCutout.getSafeInsetLeft();
                int safeInsetRight = displayCutout.getSafeInsetRight();
                // Only side insets count. A cutout with top inset 80 and left and right insets of
                // 0 returns false, while a landscape cutout with left inset 80 returns true.
                return safeInsetLeft != 0 || safeInsetRight != 0;
            }
        } else {
            Log.d(TAG, "!!! Build.VERSION.SDK_INT < P");
        }
        return false;
    }

    public static boolean IsSureNotch() {
        try {
            return IsSureNotchInternal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean IsManufactoryNotchInternal(String manufactoryName) {
        boolean result = false;
        // Lowercasing makes the match case-insensitive. A null name throws here and ends in false,
        // and an unmatched name falls through to false.
        manufactoryName = manufactoryName.toLowerCase();
        if (manufactoryName.contains("oppo")) {
            result = hasNotchInOppo(UnityPlayer.currentActivity);
        } else if (manufactoryName.contains("vivo")) {
            result = hasNotchInVivo(UnityPlayer.currentActivity);
        } else if (manufactoryName.contains("huawei")) {
            result = hasNotchInHuawei(UnityPlayer.currentActivity);
        } else if (manufactoryName.contains("xiaomi")) {
            result = hasNotchInXiaomi(UnityPlayer.currentActivity);
        }
        return result;
    }

    public static boolean IsManufactoryNotch(String manufactoryName) {
        try {
            return IsManufactoryNotchInternal(manufactoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Reports only whether the package manager lists this vendor system feature.
     */
    private static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Loaded by name through reflection; if the class is absent, the exception is caught
            // and the result stays false.
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    // Invokes the first declared method whose name matches, ignoring case,
                    // statically with the constant argument, and unboxes its Boolean result.
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (Boolean) (method.invoke(FtFeature, 0x00000020));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchInXiaomi(Context context) {

        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads a hidden system property with default 0; only the value 1 counts as a notch.
            ret = 1 == ((Integer) method.invoke(SystemProperties, "ro.miui.notch", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Static no-argument method, invoked with the class as the receiver; any reflection
            // failure leaves false.
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
