/*
 * Checks the H5 Google Play pay page under Robolectric: how the camera banner and the /oversea/Pay
 * route open it, which shipped HTML it loads, how calls from that HTML reach the native bridge,
 * and what buying does when Play Billing finds no store. No script engine runs the page. Instead,
 * shippedPage and asset read the HTML and the scripts it includes from assets, and pageCalls
 * checks that the page names a handler and then invokes that handler through the _dsbridge
 * interface, as the page would. Replies to the page are read back as the last JavaScript the web
 * view evaluated. Timing uses idle to advance the main looper and waitFor to poll with both looper
 * time and a short real sleep.
 */
package com.sensetime.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.main.WebViewActivity;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.dialog.OverseaActivityBannerDialogFragment;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.sensetime.oversea.fragment.GooglePayFragment;
import com.sensetime.oversea.utils.GoogleBillingHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.UrlConstants;
import router.RouterCore;
import routing.RouteRegistry;
import wendu.dsbridge.DWebView;

/**
 * The camera screen's VIP banner and route /oversea/Pay open the H5 Google Play page; it loads
 * the shipped page, whose calls reach the bridge; its plans come from the server; Play Billing finds
 * no store, so buying ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class OverseaPayPageTest {
    /**
     * A plain rule rather than a class rule, so every test gets a fresh Backend with its own
     * server state.
     */
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = app;
        com.blankj.utilcode.util.Utils.init(app); // as AppApplication.onCreate does first
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Sets the installed package's version name through the shadow package manager before any
        // page reads it.
        info.versionName = "1.0";
        // Registers the routes for this application so /oversea/Pay resolves.
        RouteRegistry.init(app, RouterCore.executor);
        // A fresh install is logged out: a token an earlier test kept in TokenRequest's statics is
        // unknown to this test's server and would get the plans request refused (401).
        TokenRequest.logout();
    }

    @Test
    public void tappingTheCameraScreensVipBannerOpensThePayPage() {
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity stands in as the camera screen that hosts the banner dialog.
        OverseaActivityBannerDialogFragment banner = OverseaActivityBannerDialogFragment.Companion
                .newInstance("b1", "Go Pro", "All cameras", null, null, null, null, 1, 1);
        banner.show(camera.getSupportFragmentManager(), "oversea_banner");
        // Gives the dialog time to be shown and laid out before its view is tapped.
        idle(300);
        Finger.tap(banner.requireView());
        Intent intent = nextStarted(camera);
        assertEquals(H5GoogleBillingActivity.class.getName(), intent.getComponent().getClassName());
        // key_from records that the pay page was opened from the camera screen's banner.
        assertEquals("shootpage_banner", intent.getStringExtra("key_from"));
    }

    @Test
    public void plansFromTheServerAndAPurchaseWithoutAStoreEndsUnpaid() throws Exception {
        Activity filters = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/oversea/Pay").withString("key_from", "filter").navigation(filters);
        H5GoogleBillingActivity page = Robolectric.buildActivity(H5GoogleBillingActivity.class, nextStarted(filters))
                .setup().get();
        // The plans arrive from the server asynchronously; there are three, and the first one is
        // subs_month.
        waitFor(() -> page.subscribeBeans.size() == 3);
        assertEquals("subs_month", page.subscribeBeans.get(0).mProductId);
        GooglePayFragment pay = (GooglePayFragment) page.getSupportFragmentManager().findFragmentByTag("payFrag");
        assertNotNull(pay);
        // Gives the pay fragment time to load its web page before the loaded URL is read.
        idle(500);
        // The page the route loads is shipped; it asks for its data and the app answers it.
        String url = shadowOf(pay.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/pay/payment/index.html", url);
        String script = shippedPage(url);
        // The combined HTML and scripts must name the handler the app replies through, in quotes
        // as a call would.
        assertTrue(script.contains("'.nativeToH5_sendDataHandle'"));
        pageCalls(pay.webView, script, "h5ToNative_initHandle", "{}");
        idle(100);
        // The init call is answered by JavaScript the app evaluates in the web view; the answer
        // goes to the Payment namespace and carries the advertising data.
        String answer = shadowOf(pay.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("Payment.nativeToH5_sendDataHandle") && answer.contains("advertising"));
        // Clears earlier toasts, so the wait below matches only the toast raised by the purchase.
        ShadowToast.reset();
        // A plan tapped on the page is paid through the bridge.
        pageCalls(pay.webView, script, "h5ToNative_paymentHandle", "{\"id\":\"subs_year\",\"isFreeSelected\":false}");
        waitFor(() -> page.getString(com.renvizo.common.R.string.common_tips_no_google_play)
                .equals(ShadowToast.getTextOfLatestToast()));
        GoogleBillingHelper billing = GoogleBillingHelper.SingletonHolder.INSTANCE;
        assertEquals("subs_year", billing.subscribeId);
        // Play Billing found no store: the billing helper singleton kept the chosen subs_year id,
        // but its client is not ready, the user is not VIP, resultOk stays false and the page
        // stays open.
        assertFalse(billing.billingClient.isReady());
        assertFalse(TokenRequest.isVip());
        assertFalse(page.resultOk);
        assertFalse(page.isFinishing());
        // Its privacy link opens the privacy policy.
        pageCalls(pay.webView, script, "h5ToNative_policyPrivacyHandle", "{}");
        Intent privacy = nextStarted(page);
        // The page's privacy call starts WebViewActivity with the privacy policy URL as web_url.
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(UrlConstants.PRIVACY_POLICY_URL, privacy.getStringExtra("web_url"));
    }

    /** Opened at start (key_startup_enter), the page is the home-page one, under its own bridge namespace. */
    @Test
    public void theStartupEntryLoadsTheHomePagePayment() throws Exception {
        // key_startup_enter switches the page to the home-page payment variant, whose replies go
        // to the HomePagePayment namespace.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), H5GoogleBillingActivity.class)
                .putExtra("key_startup_enter", true);
        H5GoogleBillingActivity page = Robolectric.buildActivity(H5GoogleBillingActivity.class, intent).setup().get();
        idle(500);
        GooglePayFragment pay = (GooglePayFragment) page.getSupportFragmentManager().findFragmentByTag("payFrag");
        String url = shadowOf(pay.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/pay/home-page-payment/index.html", url);
        pageCalls(pay.webView, shippedPage(url), "h5ToNative_initHandle", "{}");
        idle(100);
        assertTrue(shadowOf(pay.webView).getLastEvaluatedJavascript().contains("HomePagePayment.nativeToH5_sendDataHandle"));
    }

    /** The page shipped at URL (a file:///android_asset/ address) with the scripts it includes. */
    private static String shippedPage(String url) throws Exception {
        // Strips the asset prefix, leaving a path such as pay/payment/index.html.
        String path = url.substring("file:///android_asset/".length());
        String html = asset(path);
        StringBuilder page = new StringBuilder(html);
        // Only tags written exactly as <script src="..." are matched; each match is appended to
        // the HTML in the order found.
        Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(html);
        while (script.find()) {
            // Resolves src against the page's own path: for pay/payment/index.html and src
            // js/app.js, resolve gives /pay/payment/js/app.js, and substring(1) drops the leading
            // slash to leave the asset path.
            page.append(asset(new URI("file:///" + path).resolve(script.group(1)).getPath().substring(1)));
        }
        return page.toString();
    }

    private static String asset(String path) throws IOException {
        try (InputStream in = ApplicationProvider.getApplicationContext().getAssets().open(path)) {
            // The stream is closed by try-with-resources, and the bytes are read as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The page's call of METHOD with ARG as its script makes it: through the web view's bridge object,
     * under the namespace the page names (body data-page). The bridge must have the method.
     */
    private static void pageCalls(DWebView webView, String page, String method, String arg) throws Exception {
        // The page counts as calling the method only if its name appears in single quotes
        // somewhere in the combined text.
        assertTrue(method + " is not called by the page", page.contains("'" + method + "'"));
        Matcher ns = Pattern.compile("data-page=\"([^\"]+)\"").matcher(page);
        // The namespace is taken from the first data-page attribute found.
        assertTrue(ns.find());
        // The bridge object is the one the web view registered under the name _dsbridge.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
        // Calls namespace.method with the argument wrapped as {"data":arg,"_dscbstub":""}, an
        // empty callback stub, and parses the JSON reply.
        JSONObject ret = new JSONObject(bridge.call(ns.group(1) + "." + method, "{\"data\":" + arg + ",\"_dscbstub\":\"\"}"));
        // A reply code of 0 means the bridge handled the call; on failure the method name is the
        // assertion message.
        assertEquals(method, 0, ret.getInt("code"));
    }

    private static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000L;
        // Polls for up to ten seconds of wall time and fails with an AssertionError if the
        // condition is still false.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each round advances the main looper by 100 ms and then sleeps 10 ms of real time, so
            // work on other threads, such as server replies, can make progress between checks.
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt while sleeping ends the wait as a test failure rather than being
                // swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
