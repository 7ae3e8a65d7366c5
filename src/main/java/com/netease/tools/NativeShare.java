/*
 * A headless fragment that connects Unity to Android deep links and share sheets. NativeShareInit
 * attaches a new instance to the Unity activity, and the constructor stores it in the static
 * Instance that every static entry point reads, so init must run before ActiveAppLink or
 * NativeShareLinkWithCallback. On each resume the fragment checks the activity's intent for a VIEW
 * link. It holds that link in linkUrl until Unity calls ActiveAppLink, and after that it sends
 * links straight to Unity. Three share methods build SEND intents: a plain chooser, a picker whose
 * result returns through onActivityResult so Unity learns the chosen app, and a chooser with
 * labeled intents.
 */
package com.netease.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class NativeShare extends Fragment {
    /**
     * Request code that ties the picker started in NativeShareLinkWithCallback to the check in
     * onActivityResult.
     */
    public static final int NATIVE_SHARE_CODE = 18086;
    /**
     * Set by the constructor, so the most recently constructed fragment wins; it is null until
     * NativeShareInit has run.
     */
    public static NativeShare Instance;
    /**
     * Link cached before Unity is ready. After ActiveAppLink has read it, the field holds "no
     * url", which later calls return.
     */
    private String linkUrl = null;
    /**
     * Becomes true on the first ActiveAppLink call and never resets; it decides whether
     * handleIntent caches a link or sends it.
     */
    private boolean isActive = false;

    public static void NativeShareInit() {
        NativeShare nativeShare = new NativeShare();
        Log.d("native_share", "init");
        // The commit is scheduled rather than run at once, so onResume, and with it link handling,
        // happens after this method returns.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(nativeShare, NativeShare.class.getCanonicalName()).commit();
    }

    public NativeShare() {
        Instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the activity's current intent instead of a passed one, so the same link would be
        // seen again on a later resume if handleIntent did not clear its data.
        this.handleIntent(UnityPlayer.currentActivity.getIntent());
    }

    /**
     * Acts only on VIEW intents that carry a non-null data URI; any other intent is ignored.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if ("android.intent.action.VIEW".equals(action)) {
            if (data != null) {
                Log.d("native_share", "handleIntent: " + data.toString());
                // Reset data, otherwise it will do duplicate deeplink action
                intent.setData(null);
                // If not active yet, just save url so that ActiveAppLink can return it
                // Otherwise, we will send deeplink message directly
                if (!isActive) {
                    linkUrl = data.toString();
                } else {
                    UnityPlayer.UnitySendMessage("NativeShareManager", "DeepLinkCallback", data.toString());
                }
            }
        }
    }

    /**
     * Example: a link arrives at launch, so linkUrl holds the URI; this call returns it, stores
     * "no url" and switches to direct mode. If no link came first, it returns null.
     */
    public static String ActiveAppLink() {
        String cacheUrl = Instance.linkUrl;
        Instance.isActive = true;
        Instance.linkUrl = "no url";
        return cacheUrl;
    }

    public static void NativeShareLinkWithoutCallback(String subject, String content) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", content);
        // The chooser is started without a request code, so no result reaches onActivityResult and
        // Unity gets no callback.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, subject);
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    public static void NativeShareLinkWithCallback(String title, String content) {
        Activity unityActivity = UnityPlayer.currentActivity;
        List<Intent> intentList = new ArrayList<Intent>();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // If no activity handles text/plain SEND, nothing is started and Unity never hears back.
        List<ResolveInfo> list = unityActivity.getPackageManager().queryIntentActivities(intent, 0);
        if(!list.isEmpty()) {
            for (ResolveInfo info : list) {
                // Lowercased so the substring tests below ignore case.
                String packageName = info.activityInfo.packageName.toLowerCase();
                // Each matching activity adds one package-targeted intent, so a package with
                // several SEND activities appears more than once.
                if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("tencent")) {
                    Intent i = new Intent("android.intent.action.SEND");
                    i.setType("text/plain");
                    Log.d("native_share", "packageName: " + packageName);
                    i.putExtra(Intent.EXTRA_TEXT, content);
                    i.setPackage(packageName);
                    intentList.add(i);
                }
            }
            // ACTION_PICK_ACTIVITY only returns the chosen intent without launching it, which is
            // why onActivityResult has to start it.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK_ACTIVITY);
            i.putExtra(Intent.EXTRA_TITLE, title);
            i.putExtra(Intent.EXTRA_INTENT, intent);
            i.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[0]));
            // Started from the fragment so the result reaches this fragment's onActivityResult,
            // not the activity's.
            Instance.startActivityForResult(i, NATIVE_SHARE_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("native_share", "resultCode  :" + resultCode);
        // A cancelled picker gives a non-OK result, which produces neither a Unity message nor a
        // launch.
        if (requestCode == NATIVE_SHARE_CODE && resultCode == Activity.RESULT_OK) {
            String appName = intent.getComponent().flattenToShortString();
            Log.d("native_share", "appName :" + appName);
            // The Unity method name is spelled "NatvieShareCallback" here and must match the
            // receiving script exactly.
            UnityPlayer.UnitySendMessage("NativeShareManager", "NatvieShareCallback", appName);
            UnityPlayer.currentActivity.startActivity(intent);
        }
    }

    /**
     * Builds a chooser around an rfc822 email intent and appends labeled entries for the matched
     * text/plain handlers.
     */
    public static void NativeShareLinkWithFilter(String subject, String content) {
        Intent emailIntent = new Intent();
        emailIntent.setAction("android.intent.action.SEND");
        emailIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(content));
        emailIntent.setType("message/rfc822");

        Activity unityActivity = UnityPlayer.currentActivity;
        PackageManager pm = unityActivity.getPackageManager();
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, subject);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // The email package only narrows the base email intent and gets no separate entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                // An explicit component makes each entry open that exact activity.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                } else if (packageName.contains("android.gm")) {
                    // For this package the HTML is rendered to styled text and the type switches
                    // to rfc822, matching the base email intent.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
                    intent.setType("message/rfc822");
                }
                // The label and icon come from the resolved activity, so the chooser shows each
                // app's own name.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        unityActivity.startActivity(openInChooser);
    }
}
