/*
 * Checks the static config stores under Robolectric. RealNameConfig writes to its own preference
 * file, and clearing it leaves UserConfig untouched. OnlineAppConfig falls back to the caller's
 * default when a stored value is missing or cannot be read as the type asked for.
 */
package com.netease.cc.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CcConfigStoreTest {

    @Test
    public void realNameConfigKeepsValuesInItsOwnPreferenceFile() {
        // Before anything is set, the adult status reads as -1.
        assertEquals(-1, RealNameConfig.getAdultStatus());
        RealNameConfig.setAdultStatus(1);
        RealNameConfig.setAuthInfo("{\"uid\":7}");
        UserConfig.setUserUID("7");

        // what the next run reads: the preference file named by the config id
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, context.getSharedPreferences(RealNameConfig.ID, Context.MODE_PRIVATE).getInt("adultStatus", 0));
        assertEquals(1, RealNameConfig.getAdultStatus());
        assertEquals("{\"uid\":7}", RealNameConfig.getAuthInfo());
        // The id stored as the string "7" is read back as the int 7.
        assertEquals(7, UserConfig.getUserIntUID());

        // clearing one store leaves the others alone
        RealNameConfig.clear();
        // After clear, the adult status is back to -1, while the user id in UserConfig keeps its
        // value.
        assertEquals(-1, RealNameConfig.getAdultStatus());
        assertEquals("7", UserConfig.getUserUID());
    }

    @Test
    public void onlineAppConfigFallsBackToDefaultsForMissingOrBadValues() {
        // A missing key gives the default 5, and so does the stored value "abc", which is not a
        // number; "12" is read as 12.
        assertEquals(5, OnlineAppConfig.getIntValue("k", 5));
        OnlineAppConfig.setDBValue("k", "abc");
        assertEquals(5, OnlineAppConfig.getIntValue("k", 5));
        OnlineAppConfig.setDBValue("k", "12");
        assertEquals(12, OnlineAppConfig.getIntValue("k", 5));

        // Asserted mapping: the stored string "true" reads as false even with a default of true,
        // and "1" reads as true even with a default of false.
        assertTrue(OnlineAppConfig.getBooleanValue("switch", true));
        OnlineAppConfig.setDBValue("switch", "true");
        assertFalse(OnlineAppConfig.getBooleanValue("switch", true));
        OnlineAppConfig.setDBValue("switch", "1");
        assertTrue(OnlineAppConfig.getBooleanValue("switch", false));
    }
}
