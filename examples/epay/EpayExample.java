/*
 * Runs the payment SDK as a JUnit test under Robolectric, started from main, in one of two modes:
 * "request" or "banks". main checks the arguments and passes them on as the system properties
 * "example.mode" and "example.banks", because JUnitCore creates the test instance itself. run
 * starts a local server on a free port, points SdkConfig at it and calls init. It then either
 * makes two network calls or drives the bank list screen. Both paths depend on waitFor, which
 * pumps the main Looper so that callbacks and fragment changes posted there actually run before
 * the next step reads their results.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DeviceRegistResult;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.ui.CardBankListActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import epayserver.EpayServer;

/**
 * The host's part of the epay base SDK, against the epay stand-in started here. Robolectric stands in for
 * the device (examples/run.sh starts it).
 * "request": a device registration through HttpClient, then a NightHawk report in a business with a session
 * (the key is fetched, the report signed and uploaded), printing each callback.
 * "banks JSON": the support-bank list for the JSON array given, one line per row, then the detail page of the
 * first bank not under maintenance and its "next" (the bank's add-card form, posted in the web view).
 */
@RunWith(RobolectricTestRunner.class)
public class EpayExample {

    public static void main(String[] args) {
        // && binds tighter than ||, so "banks" needs a second argument while "request" accepts
        // extra ones; for example ["banks"] alone exits with code 2.
        if (args.length < 1 || !(args[0].equals("request") || args[0].equals("banks") && args.length > 1)) {
            System.err.println("usage: EpayExample request | EpayExample banks 'JSON array of banks'");
            System.exit(2);
        }
        System.setProperty("example.mode", args[0]);
        // An empty string rather than null when no JSON is given, so the property is always set.
        System.setProperty("example.banks", args.length > 1 ? args[1] : "");
        Result r = JUnitCore.runClasses(EpayExample.class);
        // Each failure's stack trace goes to stderr, and the exit code is 0 only when the whole
        // test passed.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Polls for up to 10 seconds, idling the main Looper every 10 ms, and returns on timeout
     * without failing. The final idle drains work posted after the condition turned true, so
     * callers must check their own result.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port, and try-with-resources closes it after either
        // branch, even when that branch throws.
        try (EpayServer server = EpayServer.start(0)) {
            SdkConfig.serverUrl = server.baseUrl();
            BaseData.appId = "example-app";
            SdkConfig.init(RuntimeEnvironment.getApplication());
            System.out.println("epay stand-in at " + server.baseUrl());
            // Requires example.mode to be set, which main does; running the test class directly
            // leaves it unset.
            if (System.getProperty("example.mode").equals("request")) {
                request(server);
            } else {
                banks(System.getProperty("example.banks"));
            }
        }
    }

    private void request(EpayServer server) throws Exception {
        // Index 0 tracks the registration and index 1 the report; an array lets the anonymous
        // callbacks and lambdas set flags that must be effectively final.
        final boolean[] done = new boolean[2];
        HttpClient.startRequest("device_regist.htm", new JsonBuilder().build(), false, null,
                new AbsNetCallback<DeviceRegistResult>() {
                    @Override
                    public void onResponseArrived() {
                        System.out.println("device_regist.htm: onResponseArrived");
                    }

                    @Override
                    public void success(FragmentActivity activity, DeviceRegistResult ret) {
                        System.out.println("device_regist.htm: success, deviceId=" + ret.deviceId);
                        done[0] = true;
                    }

                    // Failure also sets the flag, so the waitFor below ends on either outcome
                    // rather than timing out.
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        System.out.println("device_regist.htm: failure " + response.retcode + " " + response.retdesc);
                        done[0] = true;
                        return true;
                    }
                });
        waitFor(() -> done[0]);

        // a business: the game's server opened a session for it
        ControllerRouter.add("example", new BaseController(new CustomerDataBus(server.openSession(), "pf-example", "order-1"),
                event -> System.out.println("business ended: " + event.code + " " + event.msg)));
        // The business id "example" matches the key the controller was just added under, so the
        // report belongs to the session opened above. Both callbacks set done[1].
        NightHawkMonitor.getInst().report(BizParamGenerator.genFailParams("example", "1", "41001", "光线不足"),
                new NightHawkMonitor.NightHawkCallback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("NightHawk: onSuccess");
                        done[1] = true;
                    }

                    @Override
                    public void onFail() {
                        System.out.println("NightHawk: onFail");
                        done[1] = true;
                    }
                });
        waitFor(() -> done[1]);
        // Reads back what the server recorded, so the printed count shows whether the upload
        // reached it.
        System.out.println("stand-in holds " + server.reports().size() + " report(s): " + server.reports());
    }

    private void banks(String json) throws Exception {
        // The JSON array is passed unparsed as the "banksJson" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardBankListActivity.class).putExtra("banksJson", json);
        // setup drives create, start and resume, and the idle lets the list fragment's transaction
        // commit before current() looks it up.
        CardBankListActivity activity = Robolectric.buildActivity(CardBankListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = current(activity).getView().findViewById(R.id.lv_banks);
        ListAdapter adapter = list.getAdapter();
        View open = null;
        // Each getView call with a null convertView builds a fresh row, so the rows read here are
        // not the ones the ListView itself shows.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row counts as under maintenance exactly when its tip view is VISIBLE, and then its
            // tip text is printed instead of the discount.
            boolean maintained = row.findViewById(R.id.tv_item_cards_card_tip).getVisibility() == View.VISIBLE;
            System.out.println("row " + i + ": " + text(row, R.id.tv_item_cards_card_name)
                    + (maintained ? "  [" + text(row, R.id.tv_item_cards_card_tip) + ", dimmed, not tappable]"
                    : "  " + text(row, R.id.tv_item_cards_card_discount)));
            // Keeps only the first open row: with rows maintained, open, open, the row at index 1
            // is chosen.
            if (!maintained && open == null) {
                open = row;
            }
        }
        if (open == null) {
            System.out.println("no bank to open");
            return;
        }
        // The click on the adapter-built row, followed by the idle, is what replaces the list with
        // the detail fragment in the same container.
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = current(activity).getView();
        System.out.println("detail: " + current(activity).getClass().getSimpleName());
        // The card types are the children of the first child of bankCardChooseLayout, each cast to
        // TextView.
        ViewGroup types = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.bankCardChooseLayout)).getChildAt(0);
        for (int i = 0; i < types.getChildCount(); i++) {
            System.out.println("  card type: " + ((TextView) types.getChildAt(i)).getText());
        }
        System.out.println("  discount: " + text(detail, R.id.tv_discount));
        System.out.println("  agreements: " + text(detail, R.id.tvAgreement));
        ((CheckBox) detail.findViewById(R.id.cb_addcard_agree_pact)).setChecked(true);
        // The agreement box is ticked just before this line, ahead of the tap on next.
        detail.findViewById(R.id.btn_next).performClick();
        // peek leaves the started intent queued, and getNextStartedActivity then consumes it; web
        // is null when nothing started within the 10 seconds.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        System.out.println("next opens " + (web == null ? "nothing" : web.getComponent().getShortClassName()
                + " posting: " + web.getStringExtra("postFormData")));
    }

    /**
     * The fragment now in the SDK's container: the list first, then the detail page after the
     * click.
     */
    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.epaysdk_fragment_container);
    }

    /**
     * Casts to TextView, so the id must name a text view within root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
