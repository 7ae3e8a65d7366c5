/*
 * Before each test, starts a UrsStandIn server on a port the system chooses (start(0)), attaches
 * URSdk to the application and points it at that server, then builds a URSAPIImpl for product
 * test_product whose callbacks go to a fresh UrsCallRecorder, with config as that builder's
 * NEConfig. The server is stopped after each test.
 */
package com.netease.loginapi;

import android.app.Application;

import com.netease.loginapi.expose.URSAPIBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import urs.UrsStandIn;

/** A URS stand-in on loopback and a URSAPIImpl pointed at it through URSdk, reporting to a recorder. */
abstract class UrsApiTestBase {

    UrsStandIn server;
    UrsCallRecorder calls;
    URSAPIBuilder builder;
    NEConfig config;
    URSAPIImpl api;

    @Before
    public void startServer() throws Exception {
        server = UrsStandIn.start(0);
        Application app = RuntimeEnvironment.getApplication();
        URSdk.attach(app);
        URSdk.setServerAddress(server.address());
        calls = new UrsCallRecorder();
        builder = new URSAPIBuilder("test_product").setCallback(calls);
        config = builder.getConfig();
        api = new URSAPIImpl(app, builder);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
