/*
 * Drives NativeShare's static entry points from Robolectric activities, with
 * UnityPlayer.currentActivity pointing at the activity under test. Messages for Unity are read
 * from standard output, which setUp redirects into sent, as lines of the form "UnitySendMessage
 * object.method(arg)". start launches an activity with a given intent, calls NativeShareInit and
 * idles the main looper. installs registers fake share targets, so the share methods have apps to
 * offer in chooser and picker intents.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Activity activity;

    @Before
    public void setUp() {
        stdout = System.out;
        // Autoflush, so each line is in the buffer before the assertions read it.
        System.setOut(new PrintStream(sent, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private ActivityController<Activity> start(Intent intent) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, intent).setup();
        // Both references are set so NativeShare and the test work on the same activity.
        activity = UnityPlayer.currentActivity = controller.get();
        NativeShare.NativeShareInit();
        // Runs anything NativeShareInit posted to the main thread before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Registers the target only for ACTION_SEND with type text/plain, labelled with its package
     * name, so only queries for that intent see it.
     */
    private void installs(String pkg, String cls) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = cls;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = pkg;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
    }

    @Test
    public void deepLinkHeldUntilActiveThenSentToUnity() {
        ActivityController<Activity> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://room/7")));
        // After init the launch intent's data is cleared, and ActiveAppLink hands the link out
        // once; the next call returns "no url".
        assertNull(activity.getIntent().getData());
        assertEquals("game://room/7", NativeShare.ActiveAppLink());
        assertEquals("no url", NativeShare.ActiveAppLink());

        activity.getIntent().setData(Uri.parse("game://room/8"));
        // The new data is picked up on resume and forwarded to Unity as DeepLinkCallback.
        controller.pause().resume();
        assertTrue(sent.toString(), sent.toString().contains("UnitySendMessage NativeShareManager.DeepLinkCallback(game://room/8)"));
    }

    @Test
    public void shareWithoutCallbackStartsOneChooser() {
        start(new Intent());
        NativeShare.NativeShareLinkWithoutCallback("Share", "join me");

        // The only start is a plain ACTION_CHOOSER wrapping an ACTION_SEND that carries the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithCallbackReportsAndStartsTheChosenApp() {
        start(new Intent());
        installs("com.twitter.android", "com.twitter.android.ComposerActivity");
        installs("org.example.notes", "org.example.notes.Share");
        NativeShare.NativeShareLinkWithCallback("Invite", "join me");

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // With a callback, the app list is shown as ACTION_PICK_ACTIVITY for a result. Of the two
        // installs, only the Twitter one is preset.
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        Parcelable[] presets = pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, presets.length);
        assertEquals("com.twitter.android", ((Intent) presets[0]).getPackage());

        Intent chosen = new Intent(Intent.ACTION_SEND).setClassName("com.twitter.android", "com.twitter.android.ComposerActivity");
        // Returning the chosen component reports it to Unity in ComponentName's short form,
        // package/.Class, and then starts the chosen intent itself.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertTrue(sent.toString(), sent.toString().contains(
                "UnitySendMessage NativeShareManager.NatvieShareCallback(com.twitter.android/.ComposerActivity)"));
        assertEquals(chosen.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void shareWithFilterPinsMailAndPresetsSocialApps() {
        start(new Intent());
        installs("com.android.email", "com.android.email.Compose");
        installs("com.google.android.gm", "com.google.android.gm.Compose");
        installs("com.facebook.katana", "com.facebook.katana.Share");
        installs("org.example.notes", "org.example.notes.Share");
        NativeShare.NativeShareLinkWithFilter("Mail", "<b>hi</b>");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The main intent is pinned to the mail app with type message/rfc822.
        assertEquals("com.android.email", mail.getPackage());
        assertEquals("message/rfc822", mail.getType());
        Parcelable[] presets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Two presets come back from the other installs: the first typed message/rfc822, the
        // second carrying the HTML text; the order is part of the check.
        assertEquals(2, presets.length);
        assertEquals("message/rfc822", ((Intent) presets[0]).getType());
        assertEquals("<b>hi</b>", ((Intent) presets[1]).getStringExtra(Intent.EXTRA_TEXT));
    }
}
