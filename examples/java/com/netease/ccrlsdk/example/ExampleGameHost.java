package com.netease.ccrlsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.cc.common.config.MediaProjectionHolder;
import com.netease.cc.common.okhttp.OkHttpClientHolder;
import com.netease.cc.common.okhttp.utils.HttpDnsManager;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.constants.ServerAddress;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrlsdk.CCLiveSDKCallback;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.loginapi.URSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ccserver.CCGameServer;
import ccserver.CCWebServer;
import ccserver.LiveService;
import ccserver.LoginService;
import ccserver.ZhimaCertifyService;
import urs.UrsStandIn;

/**
 * The example game: it does the game's part and no more. It starts the CC server and URS stand-ins
 * on 127.0.0.1 and points the SDK at them, creates its Activity under Robolectric, hands it and its
 * callback to CCRecordLiveSDKMgr, then sends each line of a commands file to controllSDK. Lines
 * starting with @ are the player's taps on the SDK screen (@type VIEW_ID TEXT, @click VIEW_ID,
 * @read VIEW_ID...), the player's answers to the system's dialogs (@allow mic|float-window|capture)
 * and what happens on the server meanwhile (@server viewers N|follow|gift N|live-by-other). For each it
 * prints the reply, the events the SDK sent the game, what the SDK opened outside itself, the toasts,
 * tips and clipboard text, and the SDK screen now showing (a dialog, or an SDK activity and its step).
 * <p>
 * Start: {@code mvn -q test -Dtest=ExampleGameHost -Dexample.commands=examples/commands.txt}
 * (the property may be left out), or run main(file) with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameHost {

    static final String DEFAULT_COMMANDS = "examples/commands.txt";
    private static final Pattern CODE = Pattern.compile("\\{(sms|code):(\\d+)\\}");

    public static class GameActivity extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger events = new AtomicInteger();
    private CCGameServer tcp;
    /** The SDK activity above the game's (the real-name flow), null when none. */
    private ActivityController<? extends Activity> sdkActivity;
    /** The last URL the SDK opened outside itself (the face-check page). */
    private String opened = "";
    private PopupWindow lastTip;
    private String lastClip = "";

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("example.commands", args[0]);
        }
        for (Failure failure : JUnitCore.runClasses(ExampleGameHost.class).getFailures()) {
            System.out.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.commands", DEFAULT_COMMANDS)),
                StandardCharsets.UTF_8);

        UrsStandIn urs = UrsStandIn.start(0);
        URSdk.setServerAddress(urs.address());
        tcp = CCGameServer.start(0);
        LoginService login = new LoginService();
        login.useUrs(urs.address());
        login.install(tcp);
        LiveService live = new LiveService();
        live.install(tcp);
        ZhimaCertifyService.install(tcp);
        CCWebServer web = CCWebServer.start(0);
        ServerAddress.defaultHost = "127.0.0.1";
        ServerAddress.defaultPort = tcp.getPort();
        HttpDnsManager.updateHost("api.example", Collections.singletonList("127.0.0.1:" + web.getPort()), 3600);
        LoginService.Account player = login.newAccount("示例主播");
        LiveService.User anchor = live.putUser(player.uid, player.ccid, player.nickname);
        String ticket = login.issueTicket(player);
        System.out.println("stand-ins: tcp 127.0.0.1:" + tcp.getPort() + ", web 127.0.0.1:" + web.getPort()
                + ", urs " + urs.address());

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        mgr.setContext(game);
        mgr.setCcLiveSdkCallback(new CCLiveSDKCallback() {
            @Override
            public void onEventCallBack(String json) {
                events.incrementAndGet();
                System.out.println("   event to game: " + json);
            }
        });

        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String command = line.replace("{ticket}", ticket).replace("{opened}", opened);
            for (Matcher code = CODE.matcher(command); code.find(); code = CODE.matcher(command)) {
                String mobile = code.group(2);
                command = command.replace(code.group(), "sms".equals(code.group(1))
                        ? String.valueOf(urs.lastSms(mobile)) : String.valueOf(tcp.realName.verifyCode(mobile)));
            }
            System.out.println("> " + command);
            String[] parts = command.split(" ", 3);
            if (command.startsWith("@server ")) {
                if ("viewers".equals(parts[1])) {
                    live.addViewers(anchor.channelId, Integer.parseInt(parts[2]));
                } else if ("follow".equals(parts[1])) {
                    live.follow(anchor.uid);
                } else if ("gift".equals(parts[1])) {
                    web.addIncome(player.uid, anchor.roomId, Integer.parseInt(parts[2]));
                } else if ("live-by-other".equals(parts[1])) {
                    live.startLiveByOther(anchor.channelId, 99999);
                }
            } else if (command.startsWith("@allow ")) {
                allow(parts[1]);
            } else if (command.startsWith("@")) {
                tap(command);
            } else {
                System.out.println("< " + mgr.controllSDK(command));
            }
            settle();
            report();
        }
        web.close();
        tcp.close();
        urs.stop();
    }

    /**
     * The player on the SDK screen: "@type VIEW_ID TEXT", "@click VIEW_ID" or "@read VIEW_ID...".
     */
    private void tap(String command) {
        String[] parts = command.split(" ", 3);
        boolean read = "@read".equals(parts[0]);
        View screen = screenView();
        for (String name : read ? command.substring(6).split(" ") : new String[]{parts.length > 1 ? parts[1] : ""}) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View view = screen == null || id == 0 ? null : screen.findViewById(id);
            if (view == null) {
                System.out.println("   no such view on the screen: " + name);
            } else if (read) {
                System.out.println("   " + name + ": " + (view.isShown() ? ((TextView) view).getText() : "(not shown)"));
            } else if ("@type".equals(parts[0]) && view instanceof CustomLoginInputView) {
                ((CustomLoginInputView) view).setText(parts.length > 2 ? parts[2] : "");
            } else if ("@type".equals(parts[0]) && view instanceof TextView) {
                ((TextView) view).setText(parts.length > 2 ? parts[2] : "");
            } else {
                view.performClick();
            }
        }
    }

    /**
     * The player's answer to a system dialog. Robolectric has none: the mic and the float window are
     * granted in the settings, the screen-capture answer goes where the tests give it.
     */
    private void allow(String what) {
        if ("mic".equals(what)) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else if ("float-window".equals(what)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if ("capture".equals(what) && MediaProjectionHolder.getInstance().projectionCallback != null) {
            MediaProjectionHolder.getInstance().projectionCallback.onGranted();
        } else {
            System.out.println("   nothing asks for " + what);
        }
    }

    /** The view of the top SDK screen: the shown step of an SDK activity, else the last SDK dialog. */
    private View screenView() {
        if (sdkActivity != null) {
            Fragment step = shownStep();
            return step != null ? step.getView() : sdkActivity.get().getWindow().getDecorView();
        }
        DialogFragment top = DialogFragmentManager.getLastFragment();
        return top == null ? null : top.getView();
    }

    private Fragment shownStep() {
        Fragment shown = null;
        for (Fragment fragment : sdkActivity.get().getFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                shown = fragment;
            }
        }
        return shown;
    }

    private String screen() {
        if (sdkActivity != null) {
            Fragment step = shownStep();
            return sdkActivity.get().getClass().getSimpleName() + (step == null ? "" : " > " + step.getClass().getSimpleName());
        }
        DialogFragment top = DialogFragmentManager.getLastFragment();
        return top == null ? "(none)" : top.getClass().getSimpleName();
    }

    /**
     * Lets the SDK's main-thread, TCP and HTTP work finish: the connection openSDK starts, no HTTP
     * call running, and nothing the player or the game could see (screen, toasts, events) nor the
     * TCP server's requests changed for half a second (at most 15 s). Activities the SDK starts are
     * run meanwhile.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            runStartedActivities();
            String now = screen() + ShadowToast.shownToastCount() + "/" + events.get() + "/" + tcp.received().size();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500 && OkHttpClientHolder.get().dispatcher().runningCallsCount() == 0
                    && (!CCRecordLiveSDKMgr.getInstance().hasInitSDK() || TCPClient.getInstance().isConnected())) {
                return;
            }
        }
    }

    /**
     * An SDK activity is created (or gets the new intent when it is already on top) and is
     * destroyed once it finishes; anything else (a web page, the system's capture dialog) is shown.
     */
    private void runStartedActivities() throws Exception {
        if (sdkActivity != null && sdkActivity.get().isFinishing()) {
            sdkActivity.pause().stop().destroy();
            sdkActivity = null;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                if (sdkActivity != null && sdkActivity.get().getClass() == cls) {
                    sdkActivity.newIntent(intent);
                } else {
                    sdkActivity = Robolectric.buildActivity(cls, intent).setup();
                }
            } else {
                opened = intent.getDataString() != null ? intent.getDataString() : opened;
                System.out.println("   opens: " + (intent.getDataString() != null ? intent.getDataString()
                        : component != null ? component.flattenToShortString() : intent.getAction()));
            }
        }
    }

    /** What the player sees besides the screen: the last toast, a tip over the screen, a new clipboard text. */
    private void report() {
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        if (tip != null && tip != lastTip && tip.isShowing() && tip.getContentView() instanceof TextView) {
            System.out.println("   tip: " + ((TextView) tip.getContentView()).getText());
        }
        lastTip = tip;
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        String text = clip == null ? "" : String.valueOf(clip.getItemAt(0).getText());
        if (!text.equals(lastClip)) {
            System.out.println("   clipboard: " + text);
            lastClip = text;
        }
        System.out.println("   screen: " + screen());
    }
}
