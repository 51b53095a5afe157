/*
 * Drives the common paywall under Robolectric. Each test resets settings and WeChat pay support
 * and opens the page through the purchase service and router. It then taps real views and reads
 * the resulting orders from the Backend rule's state. Both purchase tests follow one order: tick
 * the agreement, tap subscribe, wait for WeChatStandIn to receive a request, then run the pay
 * answer. The trial test skips the server and feeds plans straight into the fragment.
 */
package com.renvizo.paywall.common.ui;

import static com.renvizo.testsupport.WeChatPayTestSupport.idle;
import static com.renvizo.testsupport.WeChatPayTestSupport.startAnswer;
import static com.renvizo.testsupport.WeChatPayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renvizo.base.platform.pay.IVipPurchaseService;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;
import com.renvizo.paywall.mainland.MainlandAiProPaywallActivity;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.stub.wechat.WeChatStandIn;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.renvizo.testsupport.WeChatPayTestSupport;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import paywallplan.SubscribePlan;
import router.RouterCore;
import routing.RouteRegistry;

/**
 * The common paywall as callers open it (/pay/vip-purchase): plans from the server, an order handed
 * to WeChat Pay (stand-in), which answers unpaid; the user stays non-VIP. The page's controls are
 * tapped through the window at the size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk", qualifiers = "w360dp-h780dp-xxhdpi")
public class CommonPaywallTest {
    /**
     * Supplies the backend whose state() later lists the orders each purchase created.
     */
    @Rule
    public final Backend backend = new Backend();

    private Context context;

    @Before
    public void setUp() {
        // Settings are reset before the router is initialised, so routes are registered against
        // the freshly reset context.
        context = SettingsTestSupport.reset();
        WeChatPayTestSupport.reset();
        RouteRegistry.init(context, RouterCore.executor);
    }

    @After
    public void tearDown() {
        // payErrCode is static, so it is set back to the cancel code here to keep one test's
        // answer from reaching the next.
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    @Test
    public void purchaseServiceOpensThePaywallWhosePurchaseEndsUnpaid() {
        SettingsTestSupport.login(backend, "13900000014");
        CommonPaywallActivity page = open("camera_banner");
        CommonPaywallFragment fragment = page.getCurrentFragment();
        assertEquals("camera_banner", page.getTrackSource());
        // The server's three plans are loaded, and plan 101 starts selected; the order later
        // confirms that id.
        assertEquals(3, fragment.planAdapter.getItemCount());
        assertEquals("101", fragment.selectedPlanId);
        // No trial offered: the plain subscribe button with the plan's price.
        assertEquals(View.GONE, fragment.freeButton.getVisibility());
        assertTrue(fragment.normalButtonTitle.getText().toString().contains("12.00"));

        // Without the agreement ticked nothing is ordered.
        Finger.tap(fragment.normalButton);
        idle(1000);
        // An idle of 1000 ms gives any order request time to run, so an empty order list means the
        // tap really ordered nothing.
        assertTrue(backend.state().orders().isEmpty());

        Finger.tap(fragment.payAgreementCheckImage);
        Finger.tap(fragment.normalButton);
        // A request reaching WeChatStandIn shows the order was created and handed to WeChat Pay.
        // Until the answer runs, the page reports it is still paying.
        waitFor(() -> !WeChatStandIn.requests.isEmpty(), 10);
        assertTrue(page.isPaying());
        deliverWeChatAnswer();
        BackendState.Order order = backend.state().orders().get(0);
        assertEquals(101L, order.skuId);
        assertEquals("NOTPAY", order.orderPayStatus);
        // The toast carries the pay module's cancel text, matching the ERR_USER_CANCEL code
        // WeChatStandIn answers with, and the order stays NOTPAY.
        assertEquals(context.getString(com.sensetime.pay.R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isPaying());
        assertFalse(TokenRequest.isVip());
        // After an unpaid answer the page is not closed.
        assertFalse(page.isFinishing());
    }

    @Test
    public void allPlansSheetBuysThePlanPickedThere() {
        SettingsTestSupport.login(backend, "13900000015");
        CommonPaywallActivity page = open("settings");
        CommonPaywallFragment fragment = page.getCurrentFragment();
        Finger.tap(fragment.payAgreementCheckImage);
        // The agreement is ticked first, so the sheet's subscribe button can order without being
        // stopped by the gate.
        Finger.tap(fragment.allPlansLayout);
        idle(300);
        CommonSubscribePlansBottomDialog sheet = fragment.plansDialog;
        assertTrue(sheet.isShowing());
        assertEquals("101", sheet.selectedPlan.id);
        // Adapter position 1 holds plan 102, so tapping it moves the sheet's selection away from
        // the page's default 101.
        Finger.tap(sheet.plansRecyclerView.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("102", sheet.selectedPlan.id);
        Finger.tap(sheet.findViewById(R.id.const_subscribe));
        waitFor(() -> !WeChatStandIn.requests.isEmpty(), 10);
        // The sheet closes once the order has gone out, and the order uses the sheet's pick rather
        // than the page's.
        assertFalse(sheet.isShowing());
        assertEquals(102L, backend.state().orders().get(0).skuId);
        deliverWeChatAnswer();
        assertFalse(page.isPaying());
        assertFalse(TokenRequest.isVip());
    }

    @Test
    public void trialIsOfferedOnlyWhileTheServerSaysItIsUnused() {
        // No login is needed here: open still waits for the three server plans, but setPlans then
        // replaces them with a single hand-built plan.
        CommonPaywallActivity page = open("filters");
        CommonPaywallFragment fragment = page.getCurrentFragment();
        SubscribeBean bean = new SubscribeBean();
        bean.mBusinessId = 7L;
        bean.mProductId = "subs_week";
        bean.mCurrentPrice = "6.00";
        bean.mFreeDays = 3;
        bean.mHasTry = false;
        ArrayList<SubscribePlan> plans = new ArrayList<>();
        plans.add(SubscribePlan.from(bean));
        fragment.setPlans(plans);
        // Although the plan offers three free days, mHasTry false leaves the trial unavailable,
        // and the plain subscribe button shows instead.
        assertFalse(fragment.freeTrialAvailable);
        assertEquals(View.VISIBLE, fragment.normalButton.getVisibility());

        bean.mHasTry = true;
        plans.set(0, SubscribePlan.from(bean));
        fragment.setPlans(plans);
        assertTrue(fragment.freeTrialAvailable);
        assertEquals(View.VISIBLE, fragment.freeButton.getVisibility());
        // The free button's title is the string resource formatted with the plan's free days,
        // which is 3 here.
        assertEquals(context.getString(R.string.paywall_try_free_for_days, 3), fragment.freeButtonTitle.getText().toString());
    }

    /** Opens the paywall as its callers do: the purchase service from the router. */
    private CommonPaywallActivity open(String trigger) {
        // A real caller activity is needed because launchPurchaseAt starts the paywall for a
        // result, with request code 9. Its started intent is then read back from the caller's
        // shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IVipPurchaseService service = IVipPurchaseService.get();
        assertNotNull(service);
        service.launchPurchaseAt(caller, 9, trigger);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The mainland paywall; with the server's "ai_pro" switch off it shows the common page.
        assertEquals(MainlandAiProPaywallActivity.class.getName(), intent.getComponent().getClassName());
        // The paywall is built from the captured intent, so it receives the trigger as a real
        // caller would pass it.
        CommonPaywallActivity page = Robolectric.buildActivity(MainlandAiProPaywallActivity.class, intent).setup().get();
        // Waiting for three displayed plans ensures every test begins with the server's plans
        // already shown.
        waitFor(() -> page.getCurrentFragment().displayPlans.size() == 3, 10);
        return page;
    }

    /** The stand-in opened the app's WXPayEntryActivity with the pay result: run it. */
    private void deliverWeChatAnswer() {
        // The idle after startAnswer lets the pay result reach the page before the test reads the
        // order and the paying flag.
        startAnswer();
        idle(300);
    }
}
