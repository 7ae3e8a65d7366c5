package ccserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.okhttp.utils.HttpDnsManager;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.constants.ServerAddress;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Test rig: starts the loopback stand-ins once, points the SDK at them (ServerAddress, HttpDNS
 * entry for the api host) and waits while idling the main looper.
 */
public final class NetRig {

    private static CCGameServer tcp;
    private static CCWebServer web;

    /** The TCP stand-in, with TCPClient connected to it. */
    public static synchronized CCGameServer tcp() throws Exception {
        if (tcp == null) {
            tcp = CCGameServer.start(0);
        }
        ServerAddress.defaultHost = "127.0.0.1";
        ServerAddress.defaultPort = tcp.getPort();
        TCPClient.RECONNECT_INTERVAL = 100;
        TCPClient client = TCPClient.getInstance(RuntimeEnvironment.getApplication());
        if (!client.isConnected() || client.getPort() != tcp.getPort()) {
            client.stop();
        }
        client.start();
        await(() -> TCPClient.getInstance().isConnected() && !tcp.connections().isEmpty());
        return tcp;
    }

    /** The web stand-in, with the api host resolved to it. */
    public static synchronized CCWebServer web() throws IOException {
        if (web == null) {
            web = CCWebServer.start(0);
        }
        HttpDnsManager.updateHost("api.example", Collections.singletonList("127.0.0.1:" + web.getPort()), 3600);
        return web;
    }

    /** Logs uid in on the SDK side and on every stand-in connection. */
    public static void loginAs(int uid) throws Exception {
        UserConfig.setUserUID(String.valueOf(uid));
        for (CCGameServer.Connection connection : tcp().connections()) {
            connection.uid = uid;
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while (to see that nothing more arrives). */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
