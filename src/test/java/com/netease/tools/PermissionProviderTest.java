/*
 * Walks PermissionProvider's request flow for camera permission and notification access, as seen
 * by a Unity object named in each request. A flow starts with an explanation dialog, then goes
 * through the system prompt and on to a deny dialog or a settings dialog. It ends with an
 * OnGranted or OnDenied message, read from redirected standard output. setUp clears the _instance
 * singleton by reflection so each test starts fresh, then registers the dialog texts for ids 5 and
 * 9. click checks the latest dialog's title before pressing a button, and prompt answers the
 * permission request as the system would. Every request and settings screen is started for a
 * result with code 10000 plus the id.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PermissionProviderTest {

    /**
     * Ids as PermissionProvider knows them; the prompt below shows that 5 asks for
     * Manifest.permission.CAMERA.
     */
    private static final int CAMERA = 5;
    private static final int NOTIFICATION = 9;
    /**
     * Texts for the three dialogs; the titles "Camera", "Denied" and "Settings" are what click
     * uses to tell them apart.
     */
    private static final String TEXTS = "{\"initTile\":\"Camera\",\"initContent\":\"to scan\",\"initButton\":\"OK\","
            + "\"denyTitle\":\"Denied\",\"denyContent\":\"needed\",\"denyBtnCancel\":\"No\",\"denyBtnRequest\":\"Again\","
            + "\"settingTitle\":\"Settings\",\"settingContent\":\"turn on\",\"settingBtnCancel\":\"Later\",\"settingBtnGo\":\"Go\"}";

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(sent, true));
        Field instance = PermissionProvider.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clears the singleton, so texts and state from an earlier test are gone.
        instance.set(null, null);
        activity = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionProvider.SetupPermissionInfo(CAMERA, TEXTS);
        PermissionProvider.SetupPermissionInfo(NOTIFICATION, TEXTS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private void click(String title, int button) {
        // Always the most recent dialog, so a title mismatch means the flow took a different
        // branch.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 10000 plus the id, for example 10005 for the camera.
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    // What the system's permission prompt hands back.
    private void prompt(boolean grant) {
        Intent request = started(10000 + CAMERA).intent;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        if (grant) {
            // The grant is applied to the app before the result is delivered, so a later
            // HasPermission agrees with the reported outcome.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stored rejection for the camera permission: "" after a denial with rationale shown,
     * "neverAsk" after one without.
     */
    private String rejectMemory() {
        return activity.getSharedPreferences("uno_permission_reject", Context.MODE_PRIVATE)
                .getString(Manifest.permission.CAMERA, null);
    }

    @Test
    public void grantedAfterFirstRequest() {
        assertFalse(PermissionProvider.HasPermission(CAMERA));
        PermissionProvider.RequestPermission(CAMERA, "PermissionBridge");
        click("Camera", DialogInterface.BUTTON_POSITIVE);
        prompt(true);

        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage PermissionBridge.OnGranted(5)"));
        assertTrue(PermissionProvider.HasPermission(CAMERA));
    }

    @Test
    public void deniedShowsDenyDialogThatRequestsAgain() {
        // With rationale on, a denial counts as a soft one: the deny dialog appears and "" is
        // stored.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionProvider.RequestPermission(CAMERA, "PermissionBridge");
        click("Camera", DialogInterface.BUTTON_POSITIVE);
        prompt(false);
        assertEquals("", rejectMemory());

        // "Again" leads to a fresh system prompt, while "No" ends the flow with OnDenied(5).
        click("Denied", DialogInterface.BUTTON_POSITIVE);
        prompt(false);
        click("Denied", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage PermissionBridge.OnDenied(5)"));
    }

    @Test
    public void deniedForGoodLeadsToSettingsAndIsRemembered() {
        // Without rationale, the first denial is stored as "neverAsk", and the settings dialog
        // follows.
        PermissionProvider.RequestPermission(CAMERA, "PermissionBridge");
        click("Camera", DialogInterface.BUTTON_POSITIVE);
        prompt(false);
        assertEquals("neverAsk", rejectMemory());

        click("Settings", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = started(10000 + CAMERA);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Opens the app's own details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result code is cancelled, yet OnGranted follows, so the outcome comes from checking
        // the permission on return.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage PermissionBridge.OnGranted(5)"));

        // Taken away again: the remembered rejection goes straight to the settings dialog.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // A new object name, so the OnDenied check can only match this second request.
        PermissionProvider.RequestPermission(CAMERA, "Retry");
        click("Settings", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage Retry.OnDenied(5)"));
    }

    @Test
    public void notificationGoesThroughSettings() {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // With notifications off, the request skips the system prompt and goes straight to the
        // settings dialog; enabling them before returning yields OnGranted(9).
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(PermissionProvider.HasPermission(NOTIFICATION));

        PermissionProvider.RequestPermission(NOTIFICATION, "PermissionBridge");
        click("Settings", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = started(10000 + NOTIFICATION);
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage PermissionBridge.OnGranted(9)"));
    }
}
