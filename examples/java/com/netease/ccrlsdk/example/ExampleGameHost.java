package com.netease.ccrlsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ccserver.CCGameServer;
import ccserver.CCWebServer;
import ccserver.LiveService;
import ccserver.LoginService;
import urs.UrsStandIn;

/**
 * The example game: it does the game's part and no more. It starts the CC server and URS stand-ins
 * on 127.0.0.1 and points the SDK at them, creates its Activity under Robolectric, hands it and its
 * callback to CCRecordLiveSDKMgr, then sends each line of a commands file to controllSDK; lines
 * starting with @ are the player's taps on the SDK screen (@type VIEW_ID TEXT, @click VIEW_ID). For
 * each it prints the reply, the events the SDK sent the game, the toasts and the SDK screen now
 * showing.
 * <p>
 * Start: {@code mvn -q test -Dtest=ExampleGameHost -Dexample.commands=examples/commands.txt}
 * (the property may be left out), or run main(file) with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameHost {

    static final String DEFAULT_COMMANDS = "examples/commands.txt";
    private static final Pattern SMS = Pattern.compile("\\{sms:(\\d+)\\}");

    public static class GameActivity extends Activity {
    }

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
        CCGameServer tcp = CCGameServer.start(0);
        LoginService login = new LoginService();
        login.useUrs(urs.address());
        login.install(tcp);
        new LiveService().install(tcp);
        CCWebServer web = CCWebServer.start(0);
        ServerAddress.defaultHost = "127.0.0.1";
        ServerAddress.defaultPort = tcp.getPort();
        HttpDnsManager.updateHost("api.example", Collections.singletonList("127.0.0.1:" + web.getPort()), 3600);
        String ticket = login.issueTicket(login.newAccount("示例主播"));
        System.out.println("stand-ins: tcp 127.0.0.1:" + tcp.getPort() + ", web 127.0.0.1:" + web.getPort()
                + ", urs " + urs.address());

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        mgr.setContext(game);
        mgr.setCcLiveSdkCallback(new CCLiveSDKCallback() {
            @Override
            public void onEventCallBack(String json) {
                System.out.println("   event to game: " + json);
            }
        });

        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String command = line.replace("{ticket}", ticket);
            Matcher sms = SMS.matcher(command);
            if (sms.find()) {
                command = sms.replaceAll(String.valueOf(urs.lastSms(sms.group(1))));
            }
            System.out.println("> " + command);
            if (command.startsWith("@")) {
                tap(game, command);
            } else {
                System.out.println("< " + mgr.controllSDK(command));
            }
            settle();
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            DialogFragment top = DialogFragmentManager.getLastFragment();
            System.out.println("   screen: " + (top == null ? "(none)" : top.getClass().getSimpleName()));
        }
        web.close();
        tcp.close();
        urs.stop();
    }

    /**
     * The player on the top SDK screen: "@type VIEW_ID TEXT" or "@click VIEW_ID".
     */
    private static void tap(Activity game, String action) {
        String[] parts = action.substring(1).split(" ", 3);
        DialogFragment top = DialogFragmentManager.getLastFragment();
        int id = game.getResources().getIdentifier(parts.length > 1 ? parts[1] : "", "id", game.getPackageName());
        View view = top == null || top.getView() == null || id == 0 ? null : top.getView().findViewById(id);
        if (view == null) {
            System.out.println("   no such view on the screen");
        } else if ("type".equals(parts[0]) && view instanceof CustomLoginInputView) {
            ((CustomLoginInputView) view).setText(parts.length > 2 ? parts[2] : "");
        } else if ("type".equals(parts[0]) && view instanceof TextView) {
            ((TextView) view).setText(parts.length > 2 ? parts[2] : "");
        } else {
            view.performClick();
        }
    }

    /**
     * Lets the SDK's main-thread and TCP work finish: the connection openSDK starts, then a short
     * quiet spell for replies.
     */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (CCRecordLiveSDKMgr.getInstance().hasInitSDK() && !TCPClient.getInstance().isConnected()
                && System.currentTimeMillis() < end) {
            idle();
        }
        long quiet = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < quiet) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
