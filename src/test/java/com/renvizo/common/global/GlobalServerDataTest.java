/*
 * Robolectric tests that gray switches, entrance lists and operation tags reach the app's static
 * accessors from the backend held by the BACKEND class rule. Before each test, setUp rebuilds
 * process-wide state: it sets the app context, initialises the utils library, gives the package a
 * version name, registers the route tables, resets GraySwitch's initTag and clears the provider
 * caches in ARouterUtils and ARouter's Warehouse. Clearing these means each test looks up and
 * builds its providers anew. Each test then starts an asynchronous fetch and waits for it, by
 * polling for switches and by a CountDownLatch for entrances and tags, before checking the cached
 * lookups.
 */
package com.renvizo.common.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.utils.ARouterUtils;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.bean.OperationTag;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import router.RouterCore;
import routing.RouteRegistry;

/** Switches, entrances and operation tags come from the stand-in through the main module's providers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalServerDataTest {

    /**
     * A class rule wraps the whole class, so one backend serves all three tests instead of being
     * started per test.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws ReflectiveOperationException {
        Application app = ApplicationProvider.getApplicationContext();
        // A static field, so assigning it each time replaces whatever context an earlier test left
        // behind.
        AppUtils.appContext = app;
        com.blankj.utilcode.util.Utils.init(app); // as AppApplication.onCreate does first
        // ARouter compares the app's version name when it loads its route index.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The shadow hands back the package manager's own PackageInfo object, so this assignment
        // changes the version name the app's package reports.
        info.versionName = "1.0";
        // The route tables ARouter's compiler made for the app, registered as AppApplication does.
        RouteRegistry.init(app, RouterCore.executor);
        // A fresh process: GraySwitch looks its provider up again, and ARouter makes a new one.
        Field initTag = GraySwitch.class.getDeclaredField("initTag");
        // The field is read with get(null), so it is static; reflection needs access enabled
        // before reading it.
        initTag.setAccessible(true);
        ((AtomicBoolean) initTag.get(null)).set(false);
        // Both are static maps holding provider instances; emptying them keeps a provider, and any
        // data it fetched, from carrying over between tests.
        for (Field cache : new Field[] {ARouterUtils.class.getDeclaredField("serviceProviders"),
                Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")}) {
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    @Test
    public void switchesComeFromTheServerThroughTheSwitchProvider() throws Exception {
        // After init but before any fetch, the community switch still reads as the false default,
        // which the next assertion checks.
        GraySwitch.init();
        assertFalse(GraySwitch.getBooleanSwitch("community", false));
        GraySwitch.fetch();
        // fetch returns before the answer is stored, so this polls up to 100 times at 50 ms (about
        // 5 seconds) and stops early once the switch turns true.
        for (int i = 0; i < 100 && !GraySwitch.getBooleanSwitch("community", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(GraySwitch.getBooleanSwitch("community", false));
        // A default of true still reads false, so the fetched value overrides the caller's
        // default.
        assertFalse(GraySwitch.getBooleanSwitch("4k_photo", true));
        // An unknown name falls back to the caller's default.
        assertTrue(GraySwitch.getBooleanSwitch("no_such_switch", true));
    }

    @Test
    public void entrancesAreFetchedPerLocationAndFoundByIdAndName() throws Exception {
        EntranceManager.init();
        // Either callback counts the latch down, so a failure also ends the wait; got then stays
        // null and the emptiness check below fails.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<List<EntranceItem>> got = new AtomicReference<>();
        EntranceManager.fetch("largePhoto", list -> {
            got.set(list);
            done.countDown();
            // Kotlin function types returning Unit need an explicit Unit.INSTANCE when implemented
            // in Java.
            return Unit.INSTANCE;
        }, error -> {
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(got.get().isEmpty());
        // The list given to the callback must equal the one cached for the same location.
        assertEquals(got.get(), EntranceManager.getEntranceList("largePhoto"));
        assertEquals("AI暗房", EntranceManager.getEntranceById("1").getName());
        assertEquals("1", EntranceManager.getEntranceByName("AI暗房").getId());
        // A location that was never fetched gives an empty list, not null.
        assertTrue(EntranceManager.getEntranceList("nowhere").isEmpty());
    }

    @Test
    public void operationTagsAreFetchedOnceAndCached() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<OperationTag> got = new AtomicReference<>();
        // Unlike the other two tests, no init call comes before this fetch.
        ServerDataGetter.fetch(tag -> {
            got.set(tag);
            done.countDown();
            return Unit.INSTANCE;
        }, error -> {
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(got.get());
        assertEquals(got.get(), ServerDataGetter.getCached());
    }
}
