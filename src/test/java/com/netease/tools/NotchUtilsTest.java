/*
 * Checks NotchUtils' two notch tests against the current Unity activity. IsSureNotch is tested
 * against the display cutout the window receives, which the cutout helper feeds in through the
 * window's InsetsController. IsManufactoryNotch is tested per maker name against signals the test
 * switches on: a package feature, FtFeature.SUPPORTED, HwNotchSizeUtil.notch and the ro.miui.notch
 * system property. tearDown resets the static signals and overridden properties so they do not
 * carry into the next test.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Looper;
import android.util.FtFeature;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.huawei.android.util.HwNotchSizeUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

    @After
    public void tearDown() {
        FtFeature.SUPPORTED = 0;
        HwNotchSizeUtil.notch = false;
        ShadowSystemProperties.reset();
    }

    // What the window manager of a device with this cutout would hand the window.
    private static void cutout(Activity activity, Insets safeInsets) {
        InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        state.setDisplayCutout(new DisplayCutout(safeInsets, null, null, null, null));
        controller.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sureNotchOnlyForSideCutout() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // No cutout at all reports no notch.
        assertFalse(NotchUtils.IsSureNotch());

        cutout(UnityPlayer.currentActivity, Insets.of(0, 80, 0, 0));
        // Insets.of takes left, top, right, bottom: a top-only cutout of 80 is not counted, while
        // a left one of 90 is.
        assertFalse(NotchUtils.IsSureNotch());

        cutout(UnityPlayer.currentActivity, Insets.of(90, 0, 0, 0));
        assertTrue(NotchUtils.IsSureNotch());
    }

    @Test
    public void manufactoryNotchPerMaker() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] makers = {"OPPO", "vivo", "HUAWEI", "Xiaomi", "samsung"};
        for (String maker : makers) {
            // Before any signal is set, every maker reports false.
            assertFalse(maker, NotchUtils.IsManufactoryNotch(maker));
        }

        shadowOf(UnityPlayer.currentActivity.getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        FtFeature.SUPPORTED = 0x20;
        HwNotchSizeUtil.notch = true;
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // With all four signals on, the first four makers report true. samsung stays false, and so
        // does a null maker name.
        boolean[] expected = {true, true, true, true, false};
        for (int i = 0; i < makers.length; i++) {
            assertEquals(makers[i], expected[i], NotchUtils.IsManufactoryNotch(makers[i]));
        }
        assertFalse(NotchUtils.IsManufactoryNotch(null));
    }
}
