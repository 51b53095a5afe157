package com.sensetime.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.dialog.OverseaActivityBannerDialogFragment;
import com.renvizo.testsupport.Backend;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import router.RouterCore;
import routing.RouteRegistry;

/** J17: the camera screen's VIP banner and route /oversea/Pay open the H5 Google Play page; its plans come from the server; Play Billing finds no store, so buying ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverseaPayPageTest {
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = app;
        com.blankj.utilcode.util.Utils.init(app); // as AppApplication.onCreate does first
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.0";
        RouteRegistry.init(app, RouterCore.executor);
        // A fresh install is logged out: a token an earlier test kept in TokenRequest's statics is
        // unknown to this test's server and would get the plans request refused (401).
        TokenRequest.logout();
    }

    @Test
    public void tappingTheCameraScreensVipBannerOpensThePayPage() {
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OverseaActivityBannerDialogFragment banner = OverseaActivityBannerDialogFragment.Companion
                .newInstance("b1", "Go Pro", "All cameras", null, null, null, null, 1, 1);
        banner.show(camera.getSupportFragmentManager(), "oversea_banner");
        idle(300);
        banner.requireView().performClick();
        Intent intent = nextStarted(camera);
        assertEquals(H5GoogleBillingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("shootpage_banner", intent.getStringExtra("key_from"));
    }

    @Test
    public void plansFromTheServerAndAPurchaseWithoutAStoreEndsUnpaid() throws Exception {
        Activity filters = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/oversea/Pay").withString("key_from", "filter").navigation(filters);
        H5GoogleBillingActivity page = Robolectric.buildActivity(H5GoogleBillingActivity.class, nextStarted(filters))
                .setup().get();
        waitFor(() -> page.subscribeBeans.size() == 3);
        assertEquals("subs_month", page.subscribeBeans.get(0).mProductId);
        GooglePayFragment pay = (GooglePayFragment) page.getSupportFragmentManager().findFragmentByTag("payFrag");
        assertNotNull(pay);
        idle(500);
        ShadowToast.reset();
        // The page's pay button calls the bridge with the chosen plan.
        pay.new JsBridge().h5ToNative_paymentHandle(new JSONObject().put("id", "subs_year"), null);
        waitFor(() -> page.getString(com.renvizo.common.R.string.common_tips_no_google_play)
                .equals(ShadowToast.getTextOfLatestToast()));
        GoogleBillingHelper billing = GoogleBillingHelper.SingletonHolder.INSTANCE;
        assertEquals("subs_year", billing.subscribeId);
        assertFalse(billing.billingClient.isReady());
        assertFalse(TokenRequest.isVip());
        assertFalse(page.resultOk);
        assertFalse(page.isFinishing());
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
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
