/*
 * Tests SubscriptionDataManager's price loading against the Backend rule, reading and clearing the
 * manager's static maps directly. setUp resets the settings, initialises the route registry with
 * RouterCore's executor and empties the caches, then builds an Activity. tearDown empties the
 * caches again so that no pending callback or cached price carries over into the next test.
 * Results arrive asynchronously, so the callbacks add them to a list and waitFor pumps the main
 * looper until the expected entries appear.
 */
package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.renvizo.main.SettingsTestSupport;
import com.renvizo.paywall.common.R;
import com.renvizo.testsupport.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import router.RouterCore;
import routing.RouteRegistry;

/**
 * Paywall price lines (SubscriptionDataManager): the plan's price from the server through the
 * subscribe-plans service (/subscribe/subscribePlans), one request for callers that ask at once,
 * then the cache; a period the server has no plan for fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPriceTest {
    @Rule
    public final Backend backend = new Backend();

    private Context context;
    private Activity activity;

    @Before
    public void setUp() {
        context = SettingsTestSupport.reset();
        RouteRegistry.init(context, RouterCore.executor);
        clearCaches();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        clearCaches();
    }

    @Test
    public void callersAskingAtOnceShareOneRequestThenTheCacheAnswers() {
        List<Object> results = new ArrayList<>();
        // Both calls use monthly as the period and the key, and nothing is cached yet, so neither
        // call is answered from the cache.
        SubscriptionDataManager.requestPriceInfoSecond(activity, "monthly", "monthly", callback(results));
        SubscriptionDataManager.requestPriceInfoSecond(activity, "monthly", "monthly", callback(results));
        // The second caller joined the first one's request.
        assertEquals(2, SubscriptionDataManager.pendingCallbacks.get("monthly").size());
        // Both callbacks receive a loaded price with the same values.
        waitFor(() -> results.size() == 2);
        for (Object result : results) {
            SubscriptionDataManager.PriceInfo info = (SubscriptionDataManager.PriceInfo) result;
            assertEquals("12.00", info.price);
            assertEquals("18.00", info.originPrice);
            assertEquals("monthly", info.period);
            // The suffix is a slash followed by the localised month unit from the paywall
            // resources.
            assertEquals("/" + context.getString(R.string.paywall_unit_month), info.lifetimeSuffix);
            // The server says the trial is not there to use.
            assertNull(info.trialText);
        }
        // The pending entry for the key is removed once its callbacks have been answered.
        assertTrue(SubscriptionDataManager.pendingCallbacks.isEmpty());

        List<Object> cached = new ArrayList<>();
        // With the price cached, the call answers at once and returns the shared NO_OP_CANCELABLE,
        // so cached can be read without waiting.
        assertSame(SubscriptionDataManager.NO_OP_CANCELABLE,
                SubscriptionDataManager.requestPriceInfoSecond(activity, "monthly", "monthly", callback(cached)));
        assertEquals("12.00", ((SubscriptionDataManager.PriceInfo) cached.get(0)).price);
    }

    @Test
    public void paywallPriceIsItsFirstPlanAndAPeriodWithoutPlanFails() {
        // The prefetch stores its result under the special __paywall_controlled__ key, and the
        // test waits for it with the same 12.00 as the monthly plan.
        SubscriptionDataManager.prefetchPaywallControlledPriceInfo(activity);
        waitFor(() -> SubscriptionDataManager.getCachedPriceInfo("__paywall_controlled__") != null);
        assertEquals("12.00", SubscriptionDataManager.getCachedPriceInfo("__paywall_controlled__").price);

        List<Object> results = new ArrayList<>();
        // The weekly period has no plan, so the callback receives a Throwable and nothing is
        // cached under weekly.
        SubscriptionDataManager.requestPriceInfoSecond(activity, "weekly", "weekly", callback(results));
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0) instanceof Throwable);
        assertNull(SubscriptionDataManager.getCachedPriceInfo("weekly"));
    }

    private static SubscriptionDataManager.PriceCallback callback(List<Object> results) {
        return new SubscriptionDataManager.PriceCallback() {
            @Override
            public void onLoaded(SubscriptionDataManager.PriceInfo priceInfo) {
                results.add(priceInfo);
            }

            @Override
            public void onError(Throwable throwable) {
                // A null throwable is replaced so the list still grows and waitFor can stop.
                results.add(throwable != null ? throwable : new Throwable("empty price"));
            }
        };
    }

    private static void clearCaches() {
        // The maps are emptied while holding the class lock, the same monitor that any static
        // synchronized method of the manager takes.
        synchronized (SubscriptionDataManager.class) {
            // The loop walks a copy of the keys because removePendingCallbacks changes the map.
            for (String key : new ArrayList<>(SubscriptionDataManager.pendingCallbacks.keySet())) {
                SubscriptionDataManager.removePendingCallbacks(key);
            }
            SubscriptionDataManager.priceInfoCache.clear();
            SubscriptionDataManager.priceFetchTimes.clear();
            SubscriptionDataManager.lastPrefetchTimes.clear();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each pass runs the main-looper tasks due in the next 100 ms of looper time, then
            // sleeps 10 ms of real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
