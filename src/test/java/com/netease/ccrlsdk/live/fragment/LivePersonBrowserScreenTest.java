package com.netease.ccrlsdk.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ccserver.NetRig;

import com.netease.cc.common.api.ApiClient;
import com.netease.cc.constants.UrlConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveRig;
import com.netease.ccrlsdk.utils.DialogFragmentManager;
import com.netease.ccrlsdk.utils.PageRouter;
import com.netease.ccrlsdk.web.js.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The anchor's card opened from the room, and the in-SDK browser on the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePersonBrowserScreenTest {

    private static View view(int id) {
        return DialogFragmentManager.getLastFragment().getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void roomAnchorOpensTheCardFromTheServer() throws Exception {
        LiveRig rig = new LiveRig();
        rig.anchor.fans = 7;
        LiveRoomDialogFragment.show();
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LiveRoomDialogFragment);
        assertEquals("主播甲", text(R.id.tv_anchor_name));
        view(R.id.tv_anchor_name).performClick();
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof LivePersonDialogFragment
                && "主播甲".equals(text(R.id.tv_person_nickname)));
        assertEquals("CC号：" + LiveRig.CCID, text(R.id.tv_person_ccid));
        assertEquals("粉丝：7", text(R.id.tv_person_fans));
    }

    @Test
    public void browserShowsTheAgreementGoesBackAndClosesFromThePage() throws Exception {
        new LiveRig();
        PageRouter.openBrowser(UrlConfig.legalUrl, "用户协议");
        NetRig.await(() -> DialogFragmentManager.getLastFragment() instanceof BrowserDialogFragment);
        DialogFragment browser = DialogFragmentManager.getLastFragment();
        WebView webView = (WebView) view(R.id.webview_banner);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(ApiClient.buildUrl(UrlConfig.legalUrl), shadow.getLastLoadedUrl());
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertEquals("用户协议", text(R.id.ccrlsdk_text_toptitle));
        assertEquals(View.GONE, view(R.id.btn_share).getVisibility());

        // back walks the page history first
        shadow.setCanGoBack(true);
        view(R.id.ccrlsdk_btn_topback).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertSame(browser, DialogFragmentManager.getLastFragment());

        // the page asks to close through the JS bridge
        Object bridge = shadow.getJavascriptInterface(WebHelper.JS_NAME);
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        assertTrue(((String) call.invoke(bridge, "getUserInfo", "{}")).contains("\"ccid\":\"" + LiveRig.CCID + "\""));
        call.invoke(bridge, "closeWindow", "{}");
        NetRig.idleFor(50);
        assertFalse(browser.isAdded());
        assertTrue(shadow.wasDestroyCalled());
    }
}
