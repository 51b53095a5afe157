/*
 * Runs the AI-Pro paywall against a private copy of the backend data. Before any test, the data
 * directory is copied to a temp folder, two AI-Pro SKUs are added to subscriptions.json and an
 * ai_pro switch to switches.json. A system property then points the backend at the copy until the
 * class ends. Each test logs in the gray switches and waits for AiProFeature to be enabled, so the
 * page opens its AI-Pro fragment. One test walks the page through both tabs and a WeChat order;
 * the other calls the fragment's static plan rules directly.
 */
package com.renvizo.paywall.mainland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.action.wxapi.WXPayEntryActivity;
import com.renvizo.base.platform.pay.IVipPurchaseService;
import com.renvizo.base.platform.paywall.PaywallEntryContext.Tier;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.utils.AiProFeature;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.stub.backend.BackendData;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.stub.wechat.WeChatStandIn;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import paywallplan.SubscribePlan;
import router.RouterCore;
import routing.RouteRegistry;

/**
 * The AI-Pro paywall as callers open it (/pay/vip-purchase) while the server's "ai_pro" switch is
 * on and its subscribe info lists AI-Pro plans: both tiers' plans from the server, a points pack
 * only for AI-Pro members, the agreement gate, and a WeChat order that ends unpaid. The page's
 * controls are tapped through the window at the size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk", qualifiers = "w360dp-h780dp-xxhdpi")
public class MainlandAiProPaywallTest {
    private static Path dataDir;

    @Rule
    public final Backend backend = new Backend();

    private Context context;

    /** The stand-in's data with the AI-Pro switch on and AI-Pro plans in the subscribe info. */
    @BeforeClass
    public static void aiProData() throws IOException {
        Path source = new File(System.getProperty("user.dir"), "stubs/backend-data").toPath();
        dataDir = Files.createTempDirectory("aipro-data");
        // Files.walk visits each directory before its contents, so target directories exist before
        // any file is copied into them. The stream is closed by try-with-resources.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string, so the copy mirrors the source tree
                // inside the temp folder.
                Path target = dataDir.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        JsonObject subscriptions = read("subscriptions.json").getAsJsonObject();
        // SKU 201 is an AI-Pro subscription and SKU 202 a points pack, both at subLevel 1.
        subscriptions.add("aiProSkus", JsonParser.parseString("["
                + "{\"id\": 201, \"productId\": \"ai_pro_month\", \"name\": \"AI Pro 连续包月\", \"originalPrice\": \"58.00\", \"currentPrice\": \"38.00\", \"subLevel\": 1},"
                + "{\"id\": 202, \"productId\": \"ai_points_100\", \"name\": \"100 点\", \"currentPrice\": \"18.00\", \"subLevel\": 1, \"pointsPack\": true, \"bonusText\": \"+20\"}]"));
        write("subscriptions.json", subscriptions);
        JsonArray switches = read("switches.json").getAsJsonArray();
        switches.add(JsonParser.parseString("{\"menu_type\": \"ai_pro\", \"menu_name\": \"AI Pro\", \"status\": \"on\"}"));
        write("switches.json", switches);
        // The property is set last, after both edited files are written.
        System.setProperty(BackendData.DIR_PROPERTY, dataDir.toString());
    }

    @AfterClass
    public static void defaultData() {
        // Clearing the property keeps the AI-Pro data from carrying over to other test classes in
        // the same JVM.
        System.clearProperty(BackendData.DIR_PROPERTY);
    }

    @Before
    public void setUp() throws InterruptedException {
        context = SettingsTestSupport.reset();
        // The wx_pay_event value is cleared so the page does not see a pay event left by an
        // earlier test.
        LiveDataBus.Holder.INSTANCE.with("wx_pay_event").setValue(null);
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatStandIn.requests.clear();
        RouteRegistry.init(context, RouterCore.executor);
        // The switches are initialised and fetched on login. Waiting for AiProFeature confirms the
        // added ai_pro switch has arrived before any paywall opens; without it the page shows the
        // common paywall.
        GraySwitch.init();
        GraySwitch.onLogin();
        SettingsTestSupport.waitFor(AiProFeature::isEnabled);
    }

    @After
    public void tearDown() {
        // Logging the switches out undoes the onLogin call from setUp.
        GraySwitch.onLogout();
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    @Test
    public void aiProPaywallListsBothTiersAndItsPurchaseEndsUnpaid() throws InterruptedException {
        SettingsTestSupport.login(backend, "13900000016");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IVipPurchaseService.get().launchPurchaseAt(caller, 9, "ai_edit");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MainlandAiProPaywallActivity.class.getName(), intent.getComponent().getClassName());
        MainlandAiProPaywallActivity page = Robolectric.buildActivity(MainlandAiProPaywallActivity.class, intent).setup().get();
        // Polls until the current fragment is the AI-Pro one and its plansLoading flag is set,
        // before the plan row is read.
        SettingsTestSupport.waitFor(() -> page.getCurrentFragment() instanceof MainlandAiProPaywallFragment
                && ((MainlandAiProPaywallFragment) page.getCurrentFragment()).plansLoading);
        MainlandAiProPaywallFragment fragment = (MainlandAiProPaywallFragment) page.getCurrentFragment();
        ViewGroup row = fragment.rootView.findViewById(R.id.mainland_ai_pro_plans);

        // PRO tab: the server's three PRO plans, the monthly one chosen.
        assertEquals(Tier.PRO, fragment.currentTier);
        // The PRO tab lists the three PRO plans from the default data.
        assertEquals(3, row.getChildCount());
        assertEquals("subs_month", fragment.selectedPlan.productId);

        // AI-Pro tab: the AI-Pro plan; the points pack is for AI-Pro members only.
        Finger.tap(fragment.rootView.findViewById(R.id.mainland_ai_pro_tab_ai));
        assertEquals(Tier.AI_PRO, fragment.currentTier);
        // On the AI-Pro tab only SKU 201 remains in the row. SKU 202 is a points pack, and for
        // this non-member it is absent from allPlans altogether, not just hidden.
        assertEquals(1, row.getChildCount());
        assertEquals("ai_pro_month", fragment.selectedPlan.productId);
        for (SubscribePlan plan : fragment.allPlans) {
            assertFalse(plan.isPointsPack());
        }

        // Back on PRO: without the agreement nothing is ordered; with it, a WeChat order that stays unpaid.
        Finger.tap(fragment.rootView.findViewById(R.id.mainland_ai_pro_tab_pro));
        // Pauses between the tab switch and the tap so the switch has finished first.
        SettingsTestSupport.pause();
        Finger.tap(fragment.rootView.findViewById(R.id.mainland_ai_pro_continue));
        idle(1000);
        // An idle of 1000 ms gives a blocked order time to appear, so an empty list proves the
        // agreement gate held.
        assertTrue(backend.state().orders().isEmpty());
        Finger.tap(fragment.rootView.findViewById(R.id.mainland_ai_pro_agree));
        SettingsTestSupport.pause();
        Finger.tap(fragment.rootView.findViewById(R.id.mainland_ai_pro_continue));
        SettingsTestSupport.waitFor(() -> !WeChatStandIn.requests.isEmpty());
        idle(100);
        // The pay answer is started from the application context, so its intent is read from the
        // Application's shadow rather than the page's.
        Intent answer = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create() is run, which is enough for WXPayEntryActivity to take in the answer it
        // was started with.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        idle(300);
        BackendState.Order order = backend.state().orders().get(0);
        // 101 is the PRO monthly plan, so switching back to PRO restored the PRO pick instead of
        // keeping the AI-Pro plan.
        assertEquals(101L, order.skuId);
        assertEquals("NOTPAY", order.orderPayStatus);
        assertFalse(page.isPaying());
        assertFalse(TokenRequest.isVip());
    }

    @Test
    public void planChoiceAndPointsPackRules() {
        SubscribePlan yearly = plan("y", SubscribePlan.TYPE_YEARLY, false);
        SubscribePlan monthly = plan("m", SubscribePlan.TYPE_MONTHLY, false);
        SubscribePlan pack = plan("p", SubscribePlan.TYPE_MONTHLY, true);
        // The yearly plan is listed first, so first is y, and the list has no recommended plan
        // yet.
        java.util.List<SubscribePlan> plans = java.util.Arrays.asList(yearly, monthly);
        // No pick remembered, none recommended: PRO opens on the monthly plan, AI-Pro on the first.
        assertEquals("m", MainlandAiProPaywallFragment.pickDefaultPlan(plans, null, Tier.PRO).productId);
        assertEquals("y", MainlandAiProPaywallFragment.pickDefaultPlan(plans, null, Tier.AI_PRO).productId);
        // A recommended plan wins over the monthly one; the remembered pick wins over both.
        yearly.recommended = true;
        assertEquals("y", MainlandAiProPaywallFragment.pickDefaultPlan(plans, null, Tier.PRO).productId);
        assertEquals("m", MainlandAiProPaywallFragment.pickDefaultPlan(plans, "m", Tier.PRO).productId);
        // Points packs only for members whose AI tier is AI-Pro; subscriptions for everyone.
        assertTrue(MainlandAiProPaywallFragment.isPlanAvailable(pack, true, com.renvizo.network.apipro.ApiProContract.Tier.AI_PRO));
        assertFalse(MainlandAiProPaywallFragment.isPlanAvailable(pack, true, com.renvizo.network.apipro.ApiProContract.Tier.FREE));
        assertFalse(MainlandAiProPaywallFragment.isPlanAvailable(pack, false, com.renvizo.network.apipro.ApiProContract.Tier.AI_PRO));
        assertTrue(MainlandAiProPaywallFragment.isPlanAvailable(monthly, false, com.renvizo.network.apipro.ApiProContract.Tier.FREE));
    }

    /**
     * Builds a plan from a SubscribeBean with a fixed price. The type constant is stored as its
     * sub level, and the flag marks it as a points pack.
     */
    private static SubscribePlan plan(String productId, int level, boolean pointsPack) {
        com.renvizo.common.bean.SubscribeBean bean = new com.renvizo.common.bean.SubscribeBean();
        bean.mProductId = productId;
        bean.mCurrentPrice = "9.00";
        bean.mSubLevel = level;
        bean.mPointsPack = pointsPack;
        return SubscribePlan.from(bean);
    }

    private static JsonElement read(String name) throws IOException {
        // Parses a file from the temp copy, not the source data, so edits build on one another.
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    private static void write(String name, JsonElement json) throws IOException {
        // Overwrites the file in the temp copy with the edited JSON as UTF-8.
        Files.write(dataDir.resolve(name), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that comes due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
