/*
 * Provides a JUnit rule that, before each test, starts an EpayServer, writes its base URL into
 * SdkConfig.serverUrl and gives BaseData the Robolectric application as its context. After the
 * test, it unregisters any controller it added and closes the server. Tests call startBusiness to
 * register a BaseController whose events collect in results. They call await to run the main
 * looper until a condition holds.
 */
package com.netease.epay.sdk.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epayserver.EpayServer;

/**
 * A rule that starts the epay stand-in and points the SDK at it; also runs the main looper while waiting
 * for answers.
 */
public class EpayTestSupport extends ExternalResource {
    public EpayServer server;
    public final List<BaseEvent> results = new ArrayList<>();
    private BaseController controller;

    @Override
    protected void before() throws Exception {
        // The rule starts the server before it reads baseUrl, because the SDK's requests during
        // the test follow SdkConfig.serverUrl.
        server = EpayServer.start(0);
        SdkConfig.serverUrl = server.baseUrl();
        BaseData.setContext(RuntimeEnvironment.getApplication());
    }

    /** Starts a business whose bus holds a session the stand-in knows; results land in {@link #results}. */
    public BaseController startBusiness(String name) {
        // The session comes from the server itself, so requests that carry this bus's session are
        // ones the server recognises. Each event the controller sends lands in results through
        // results::add.
        controller = new BaseController(new CustomerDataBus(server.openSession(), "pf1", "order1"), results::add);
        ControllerRouter.add(name, controller);
        return controller;
    }

    @Override
    protected void after() {
        // The controller stays null when a test never calls startBusiness, so there is nothing to
        // unregister.
        if (controller != null) {
            ControllerRouter.remove(controller);
        }
        server.close();
    }

    /**
     * Polls done, running all due main-looper tasks and sleeping 5 ms between checks, and fails
     * with "timed out" once 10 seconds pass. If done is true at the first check, the loop is
     * skipped. The final idle still runs tasks posted just as the condition turned true.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
