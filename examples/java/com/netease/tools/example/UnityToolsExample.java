/*
 * Calls the static Unity helper entry points as C# would and prints each result and each intent
 * they start. The calls run against an activity that Robolectric creates from a VIEW intent
 * carrying the link. Inputs come from system properties with defaults. Two share-capable apps are
 * registered before sharing, and each share call is followed by reading the activity's
 * started-intent queue. For the callback variant, the picker's answer is fed back with
 * receiveResult. The permission part shows the first dialog, answers the system prompt or the
 * settings screen in answer(), and on denial cancels the dialog that follows; idle() drains the
 * main Looper between steps.
 */
package com.netease.tools.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.netease.tools.NativeShare;
import com.netease.tools.NotchUtils;
import com.netease.tools.PermissionProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Unity's part of the Unity helpers and no more: UnityPlayer.currentActivity is an activity under
 * Robolectric (opened by a deep link), and the static entry points C# would call through
 * AndroidJavaClass are called with the input given; what the plug-in sends back prints as
 * "UnitySendMessage object.method(message)". The device has two apps that take shared text; the
 * player picks Twitter in the share picker, answers the permission prompt as given and
 * cancels any dialog that follows a denial.
 * <p>
 * Start: {@code mvn -q test -Dtest=UnityToolsExample -Dexample.link=examplegame://room/8801
 * -Dexample.content="Watch me live" -Dexample.maker=Xiaomi -Dexample.permission=5 -Dexample.grant=no}
 * (every property may be left out; permission codes: 1 microphone, 5 camera, 6 location, 9 notifications).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityToolsExample {

    /** The game's activity, as Unity's UnityPlayerActivity. */
    public static class UnityPlayerActivity extends Activity {
    }

    /**
     * Texts for the permission dialogs in three stages (init, deny, setting), each with a title,
     * content and its buttons; the keys are used as they stand.
     */
    private static final String TEXTS = "{\"initTile\":\"Permission needed\",\"initContent\":\"The game asks for it next\","
            + "\"initButton\":\"Continue\",\"denyTitle\":\"Denied\",\"denyContent\":\"Without it the feature is off\","
            + "\"denyBtnCancel\":\"Not now\",\"denyBtnRequest\":\"Ask again\",\"settingTitle\":\"Turn it on in Settings\","
            + "\"settingContent\":\"Open the app's settings\",\"settingBtnCancel\":\"Not now\",\"settingBtnGo\":\"Settings\"}";

    /**
     * Set in run before installs and the helpers, all of which go through this activity's package
     * manager and shadow.
     */
    private Activity activity;

    @Test
    public void run() {
        String link = System.getProperty("example.link", "examplegame://room/8801");
        String content = System.getProperty("example.content", "Come and watch my live room: " + link);
        String maker = System.getProperty("example.maker", "Xiaomi");
        int permission = Integer.parseInt(System.getProperty("example.permission", "5"));
        // Only the exact value "yes" grants; anything else, including "Yes", counts as a denial.
        boolean grant = "yes".equals(System.getProperty("example.grant", "no"));

        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Assigned before any entry point is called, because Unity plug-ins reach the current
        // activity through this static field.
        activity = UnityPlayer.currentActivity = controller.get();
        installs("com.twitter.android", "com.twitter.android.ComposerActivity");
        installs("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

        System.out.println("> NativeShare.NativeShareInit()");
        NativeShare.NativeShareInit();
        idle();
        System.out.println("> NativeShare.ActiveAppLink() = " + NativeShare.ActiveAppLink());
        System.out.println("> the same link again while the game runs");
        activity.getIntent().setData(Uri.parse(link));
        // The same link is put back on the activity's own intent, and pause then resume replays
        // the lifecycle a returning game goes through.
        controller.pause().resume();

        System.out.println("> NativeShare.NativeShareLinkWithoutCallback(\"Share\", content)");
        NativeShare.NativeShareLinkWithoutCallback("Share", content);
        // getNextStartedActivity consumes the intent it returns, so each later read sees only
        // intents started after this one.
        System.out.println("  started: " + describe(shadowOf(activity).getNextStartedActivity()));

        System.out.println("> NativeShare.NativeShareLinkWithCallback(\"Share\", content)");
        NativeShare.NativeShareLinkWithCallback("Share", content);
        // The callback variant starts its picker for a result, so it appears in the for-result
        // queue and not the plain one.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  started: " + describe(picker.intent));
        // the picker hands back the shared intent aimed at the app the player chose
        Intent chosen = new Intent((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT))
                .setClassName("com.twitter.android", "com.twitter.android.ComposerActivity");
        // The chosen intent copies the picker's inner shared intent and aims it at the first of
        // the two installed share targets.
        System.out.println("  the player picks " + chosen.getComponent().flattenToShortString());
        // Delivers RESULT_OK with the chosen intent to the activity as the answer to the picker
        // request; the line after it reads what the plug-in started in response.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        System.out.println("  started: " + describe(shadowOf(activity).getNextStartedActivity()));

        System.out.println("> NativeShare.NativeShareLinkWithFilter(\"Share\", content)");
        NativeShare.NativeShareLinkWithFilter("Share", content);
        System.out.println("  started: " + describe(shadowOf(activity).getNextStartedActivity()));

        System.out.println("> NotchUtils.IsSureNotch() = " + NotchUtils.IsSureNotch());
        System.out.println("> NotchUtils.IsManufactoryNotch(\"" + maker + "\") = " + NotchUtils.IsManufactoryNotch(maker));

        System.out.println("> PermissionProvider.SetupPermissionInfo(" + permission + ", texts)");
        PermissionProvider.SetupPermissionInfo(permission, TEXTS);
        idle();
        System.out.println("> PermissionProvider.HasPermission(" + permission + ") = " + PermissionProvider.HasPermission(permission));
        System.out.println("> PermissionProvider.RequestPermission(" + permission + ", \"PermissionManager\")");
        PermissionProvider.RequestPermission(permission, "PermissionManager");
        // The first dialog is answered with its positive button (initButton, "Continue"), then the
        // prompt. Only on denial is the negative button ("Not now") tapped on whatever dialog
        // follows.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        answer(grant);
        if (!grant) {
            tapDialog(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Returns without printing when no dialog exists or the latest one is already dismissed, so a
     * stage the plug-in skipped is skipped here too.
     */
    private void tapDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\": the player taps \"" + dialog.getButton(button).getText() + "\"");
        dialog.getButton(button).performClick();
        idle();
    }

    // The system's permission prompt or the app settings screen, whichever the plug-in opened.
    private void answer(boolean grant) {
        // Null when the plug-in started nothing for a result, for example when the permission was
        // already held.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null) {
            return;
        }
        // Only a system permission request carries the requested names, so their absence means the
        // settings screen was opened; it is answered with RESULT_CANCELED and no data.
        String[] asked = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (asked == null) {
            System.out.println("  started: " + describe(next.intent) + "; the player comes back without changes");
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            idle();
            return;
        }
        System.out.println("  system prompt for " + asked[0] + ": " + (grant ? "allowed" : "denied"));
        if (grant) {
            // Granting on the application shadow makes later permission checks see the permission
            // as held, matching the result sent below.
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        // One result entry is sent, matching asked[0], the permission printed above.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Registers the activity and an ACTION_SEND text/plain filter, so share queries against the
     * package manager find this app among the targets.
     */
    private void installs(String pkg, String cls) {
        ComponentName component = new ComponentName(pkg, cls);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
    }

    /**
     * Builds a one-line summary such as "android.intent.action.CHOOSER of
     * android.intent.action.SEND text/plain, presets: pkg". A null action prints as "null" through
     * String.valueOf.
     */
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            s.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.getDataString() != null) {
            s.append(' ').append(intent.getDataString());
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            s.append(" of ").append(inner.getAction()).append(' ').append(inner.getType());
        }
        Parcelable[] presets = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (presets != null) {
            s.append(", presets:");
            for (Parcelable p : presets) {
                Intent preset = (Intent) p;
                // A preset is named by its component's package, or by its target package when it
                // has no component.
                s.append(' ').append(preset.getComponent() != null ? preset.getComponent().getPackageName() : preset.getPackage());
            }
        }
        return s.toString();
    }

    /**
     * Runs every task already due on the main Looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
