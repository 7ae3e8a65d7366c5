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

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epayserver.EpayServer;

/**
 * Starts the epay stand-in, points the SDK at it, and runs the main looper while waiting for answers.
 */
public class EpayTestSupport {
    public final EpayServer server;
    public final List<BaseEvent> results = new ArrayList<>();
    private BaseController controller;

    public EpayTestSupport() throws Exception {
        server = EpayServer.start(0);
        SdkConfig.serverUrl = server.baseUrl();
        BaseData.setContext(RuntimeEnvironment.getApplication());
    }

    /** Starts a business whose bus holds a session the stand-in knows; results land in {@link #results}. */
    public BaseController startBusiness(String name) {
        controller = new BaseController(new CustomerDataBus(server.openSession(), "pf1", "order1"), results::add);
        ControllerRouter.add(name, controller);
        return controller;
    }

    public void close() {
        if (controller != null) {
            ControllerRouter.remove(controller);
        }
        server.close();
    }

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
