/*
 * Runs a scripted session with the URS login SDK, with a Robolectric Application in place of a
 * device. main passes its arguments to a single JUnit test through system properties. The test
 * calls the SDK one step at a time. After each call, await pumps the main looper until the shared
 * callback sets answered. The callback keeps the latest success payload in lastData, and the QR
 * step reads it to decide whether to confirm the login. Two steps wait for a code typed on
 * standard input.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.netease.loginapi.URSAPIImpl;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.library.vo.export.RQRCodeCheckLogin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import urs.UrsStandIn;

/**
 * The host's part of the URS login API: init, an SMS login for the mobile given on the command line,
 * then a new email user's round (register, existence, login, token update/exchange, web ticket) and a
 * QR login, printing each callback. Robolectric stands in for the device (examples/run.sh starts it).
 * Usage: UrsLoginExample MOBILE [URS_SERVER]; without a server the URS stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class UrsLoginExample {

    /**
     * Exits with 2 when the mobile is missing, otherwise with 0 or 1 from the JUnit result. JUnit
     * builds the test class itself, so values reach it through system properties rather than
     * constructor arguments.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: UrsLoginExample MOBILE [URS_SERVER]");
            System.exit(2);
        }
        System.setProperty("example.mobile", args[0]);
        // An empty string, not null, marks that no server was given, so run can test it with
        // isEmpty.
        System.setProperty("example.server", args.length > 1 ? args[1] : "");
        Result r = JUnitCore.runClasses(UrsLoginExample.class);
        // Prints each failure's stack trace before exiting.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
    private final Gson gson = new Gson();
    /**
     * Payload of the most recent callback: the success data, or null after an error.
     */
    private Object lastData;
    /**
     * Set by either callback method and cleared at the start of every await.
     */
    private boolean answered;

    /**
     * Steps run in a fixed order and each waits for its answer, because later steps use the config
     * and lastData that earlier answers leave behind.
     */
    @Test
    public void run() throws Exception {
        String mobile = System.getProperty("example.mobile");
        String server = System.getProperty("example.server");
        // With no server given, UrsStandIn is started here and its address is used for every
        // request, including the QR fetch below.
        if (server.isEmpty()) {
            server = UrsStandIn.start(0).address();
            System.out.println("URS stand-in at " + server);
        }

        Application app = RuntimeEnvironment.getApplication();
        URSdk.attach(app);
        URSdk.setServerAddress(server);
        // One callback serves every call; api names the call that answered, and tag is ignored.
        URSAPIBuilder builder = new URSAPIBuilder("example").setCallback(new URSAPICallback() {
            @Override
            public void onError(URSAPI api, int code, int resultCode, String message, Object raw, Object tag) {
                System.out.println("onError   " + api + " code=" + code + " resultCode=" + resultCode + " " + message);
                lastData = null;
                answered = true;
            }

            @Override
            public void onSuccess(URSAPI api, Object data, Object tag) {
                // Strings print as they are; other payloads are serialized with Gson so their
                // fields show.
                System.out.println("onSuccess " + api + " " + (data instanceof String ? data : gson.toJson(data)));
                lastData = data;
                answered = true;
            }
        });
        URSAPIImpl api = new URSAPIImpl(app, builder);

        api.requestInitMobApp();
        await();
        // The same builder config later supplies the token for the update and exchange calls.
        System.out.println("id=" + builder.getConfig().getId() + " key=" + builder.getConfig().getKey());

        api.aquireSmsCode(mobile);
        await();
        // The code is read only after the send call was answered; an empty line or end of input
        // sends an empty code.
        api.vertifySmsCode(mobile, ask("SMS code sent to " + mobile + ": "), null);
        await();
        api.requestCheckToken();
        await();

        // The address is the prefix user followed by the mobile, so each mobile gets its own email
        // account.
        String email = "user" + mobile + "@163.com";
        api.aquireSmsCode(8, mobile);
        await();
        api.registerEmailUser(new EmailUserRegInfo(email, "example-pw", mobile, ask("SMS code for registering " + email + ": ")));
        await();
        api.queryIfEmailUserExist(email);
        await();
        api.requestURSLogin(email, "example-pw", false);
        await();
        // Both token calls take whatever token the builder's config holds after the email login.
        api.requestUpdateToken(null, null, builder.getConfig().getToken());
        await();
        api.requestExchangeToken(builder.getConfig().getToken());
        await();
        api.aquireWebTicket("http://www.example.com/", email, null);
        await();

        // the camera reading the QR code a web page shows (the stand-in's page asks for one)
        Map<?, ?> qr = gson.fromJson(new InputStreamReader(new URL(server + "/qrcode/create?webUrl=http://www.example.com/").openStream()), Map.class);
        // The content string is what a camera would read from the code; qrVerify gets it whole.
        api.qrVerify((String) qr.get("content"));
        await();
        // Only a successful qrVerify can leave an RQRCodeCheckLogin here; after an error lastData
        // is null and confirmation is skipped.
        if (lastData instanceof RQRCodeCheckLogin) {
            // The uuid comes from the query of the content URL, and the web URL from the check
            // result.
            api.qrAuthVerify(Uri.parse((String) qr.get("content")).getQueryParameter("uuid"), ((RQRCodeCheckLogin) lastData).getWebUrl());
            await();
        }
    }

    /**
     * Returns the trimmed line, or an empty string at end of input.
     */
    private String ask(String prompt) throws Exception {
        System.out.print(prompt);
        System.out.flush();
        String line = stdin.readLine();
        return line == null ? "" : line.trim();
    }

    /** The device's main loop: runs the posted callbacks until the answer arrives. */
    private void await() throws InterruptedException {
        // Gives up after 15 seconds without failing the test; the next step then runs with
        // whatever lastData still holds.
        answered = false;
        long end = System.currentTimeMillis() + 15000;
        while (!answered && System.currentTimeMillis() < end) {
            // idle runs everything posted to the main looper on this thread; the 10 ms sleep
            // between rounds gives work on other threads time to post its result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
