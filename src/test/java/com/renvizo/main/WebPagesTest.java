/*
 * Opens the app's H5 pages, checks the URL each loads, then drives the New Year page's dsbridge
 * interface as page JavaScript would. callBridge sends a call with a unique callback stub, waits
 * until the page evaluates JavaScript naming that stub, and parses the JSON inside the outermost
 * parentheses. The bridge tests cover user info when logged in, copying a code and an empty text,
 * and the login check sending a logged-out user to the login screen.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.pause;
import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.testsupport.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import config.WebUrls;
import wendu.dsbridge.DWebView;

/** The H5 pages load their page and their JS bridges answer the page's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPagesTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
    }

    /** What the page's call NAME(ARG) answers through the bridge (the callback's JSON). */
    private static JSONObject callBridge(DWebView webView, String name, String arg) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // The bridge object is registered under "_dsbridge"; calling it from Java skips running
        // any page script.
        DWebView.Bridge bridge = (DWebView.Bridge) shadow.getJavascriptInterface("_dsbridge");
        // nanoTime makes each stub distinct, so a wait cannot match an earlier call's callback.
        String stub = "cb" + System.nanoTime();
        // data carries the argument JSON, and _dscbstub names the callback the answer is routed
        // back through.
        bridge.call(name, "{\"data\":" + arg + ",\"_dscbstub\":\"" + stub + "\"}");
        waitFor(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains(stub));
        String js = shadow.getLastEvaluatedJavascript();
        // The evaluated script wraps a JSON object in a call; the text between the first '(' and
        // the last ')' is that object, e.g. x({"data":{"success":true}}) yields {"success":true}.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
    }

    @Test
    public void plainWebPageLoadsItsUrl() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("web_title", "用户协议");
        extras.putString("web_url", WebUrls.userAgreementUrl);
        // Opening by the route checks the path's mapping to WebViewActivity as well as the loaded
        // URL.
        WebViewActivity page = SettingsTestSupport.openByRoute("/main/webView", WebViewActivity.class, extras);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(WebUrls.userAgreementUrl, shadowOf(webView).getLastLoadedUrl());
    }

    /** The New Year page's bridge answers getUserInfo (with the login state) and copies a code. */
    @Test
    public void newYearBridgeAnswersThePage() throws Exception {
        // Logs in first, so getUserInfo reports a logged-in user with a token.
        SettingsTestSupport.login(BACKEND, "13900000041");
        Bundle extras = new Bundle();
        extras.putString("web_url", WebUrls.newYearUrl);
        extras.putString("key_from", "test");
        NewYearH5WebViewActivity page = SettingsTestSupport.openByRoute("/main/newYearH5WebView", NewYearH5WebViewActivity.class, extras);
        assertEquals(WebUrls.newYearUrl, shadowOf(page.webView).getLastLoadedUrl());

        JSONObject user = callBridge(page.webView, "NewYearActivity.h5ToNative_getUserInfo", "{}");
        assertTrue(user.getBoolean("isLoggedIn"));
        assertFalse(user.getString("token").isEmpty());

        JSONObject copied = callBridge(page.webView, "NewYearActivity.h5ToNative_copyToClipboard", "{\"text\":\"NY2026\"}");
        assertTrue(copied.getBoolean("success"));
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NY2026", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty text must be refused with success false.
        JSONObject empty = callBridge(page.webView, "NewYearActivity.h5ToNative_copyToClipboard", "{\"text\":\"\"}");
        assertFalse(empty.getBoolean("success"));
    }

    /** isLoginHandle: a logged-out user is told so and taken to the login screen. */
    @Test
    public void newYearLoginCheckOpensLogin() throws Exception {
        // Built from a plain intent without logging in, so isLoginHandle sees a logged-out user.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), NewYearH5WebViewActivity.class)
                .putExtra("web_url", WebUrls.newYearUrl);
        NewYearH5WebViewActivity page = Robolectric.buildActivity(NewYearH5WebViewActivity.class, intent).setup().get();
        JSONObject state = callBridge(page.webView, "NewYearActivity.h5ToNative_isLoginHandle", "{}");
        assertFalse(state.getBoolean("isLoggedIn"));
        pause();
        // pause lets the page start the login screen; it starts it for a result, so the for-result
        // queue is read.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.sensetime.login.oneclicklogin.views.LoginActivity", next.getComponent().getClassName());
    }
}
