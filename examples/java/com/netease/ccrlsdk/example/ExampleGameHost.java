package com.netease.ccrlsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.netease.cc.common.okhttp.utils.HttpDnsManager;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.constants.ServerAddress;
import com.netease.ccrlsdk.CCLiveSDKCallback;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.DialogFragmentManager;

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

import ccserver.CCGameServer;
import ccserver.CCWebServer;
import ccserver.LiveService;
import ccserver.LoginService;

/**
 * The example game: it does the game's part and no more. It starts the CC server stand-ins on
 * 127.0.0.1 and points the SDK at them, creates its Activity under Robolectric, hands it and its
 * callback to CCRecordLiveSDKMgr, then sends each line of a commands file to controllSDK. For each
 * it prints the reply, the events the SDK sent the game, the toasts and the SDK screen now showing.
 * <p>
 * Start: {@code mvn -q test -Dtest=ExampleGameHost -Dexample.commands=examples/commands.txt}
 * (the property may be left out), or run main(file) with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameHost {

    static final String DEFAULT_COMMANDS = "examples/commands.txt";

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

        CCGameServer tcp = CCGameServer.start(0);
        LoginService login = new LoginService();
        login.install(tcp);
        new LiveService().install(tcp);
        CCWebServer web = CCWebServer.start(0);
        ServerAddress.defaultHost = "127.0.0.1";
        ServerAddress.defaultPort = tcp.getPort();
        HttpDnsManager.updateHost("api.example", Collections.singletonList("127.0.0.1:" + web.getPort()), 3600);
        String ticket = login.issueTicket(login.newAccount("示例主播"));
        System.out.println("stand-ins: tcp 127.0.0.1:" + tcp.getPort() + ", web 127.0.0.1:" + web.getPort());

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
            System.out.println("> " + command);
            System.out.println("< " + mgr.controllSDK(command));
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
