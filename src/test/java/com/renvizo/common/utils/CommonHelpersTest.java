/*
 * Robolectric tests for shared helpers: a typed in-memory cache with a size limit and optional
 * lifetime per entry, a market-name lookup that answers empty until a background query has stored
 * the name in preferences, a network quality detector that grades bandwidth and network type and
 * keeps sampling received bytes, and an image cache helper that must not keep a cut-off download.
 * setUp resets the state these singletons share across tests: the name preferences, every cache
 * type and the market-name flag. Without that reset, an entry or a stored name left by one test
 * would change what the next test sees.
 */
package com.renvizo.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.tools.KDeviceName;
import com.renvizo.preview.utils.NetworkQualityDetector;
import com.renvizo.preview.utils.NetworkQualityDetector.NetworkQuality;
import com.renvizo.preview.utils.PaidPageImageCacheHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The common helpers their callers rely on: typed LRU cache, device market name, network quality, paid-page image cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonHelpersTest {

    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = ApplicationProvider.getApplicationContext();
        // The static context and the utilcode library are pointed at this test's Application
        // first, so the singletons used below run against it.
        AppUtils.appContext = app;
        com.blankj.utilcode.util.Utils.init(app);
        // commit() writes synchronously, so a market name stored by an earlier test is gone before
        // this test starts.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        CacheUtils.INSTANCE.clearAll();
        // A fresh process has not looked the market name up yet.
        Field queried = KDeviceName.class.getDeclaredField("queryDatabaseTag");
        // The flag is a private static field that outlives each test, so it can only be reset
        // through reflection.
        queried.setAccessible(true);
        ((AtomicBoolean) queried.get(null)).set(false);
    }

    @Test
    public void cacheKeepsTheNewestEntriesPerTypeAndDropsExpiredOnes() throws Exception {
        // The last argument is the per-type capacity (2) and the null lifetime means no expiry.
        // 'a' and 'b' fill the type, and reading 'a' makes it the most recently used. Putting 'c'
        // then evicts 'b', the least recently used, so 'a' survives and the size stays 2.
        CacheUtils.INSTANCE.put("filters", "a", 1, null, 2);
        CacheUtils.INSTANCE.put("filters", "b", 2, null, 2);
        CacheUtils.INSTANCE.<Integer>get("filters", "a");
        CacheUtils.INSTANCE.put("filters", "c", 3, null, 2);
        assertEquals(Integer.valueOf(1), CacheUtils.INSTANCE.<Integer>get("filters", "a"));
        assertNull(CacheUtils.INSTANCE.<Integer>get("filters", "b"));
        assertEquals(2, CacheUtils.INSTANCE.size("filters"));

        // The lifetime is 1 ms and the capacity is 5. After a 20 ms sleep the entry has expired,
        // so get returns the given default and the type counts as empty. The "filters" entries are
        // untouched, which shows that expiry and eviction work per type.
        CacheUtils.INSTANCE.put("tokens", "t", "v", 1L, 5);
        Thread.sleep(20);
        assertEquals("gone", CacheUtils.INSTANCE.get("tokens", "t", "gone"));
        assertTrue(CacheUtils.INSTANCE.isEmpty("tokens"));
        assertFalse(CacheUtils.INSTANCE.isEmpty("filters"));
    }

    @Test
    public void marketNameIsLookedUpOnceInTheBackgroundAndThenCached() throws Exception {
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Renvizo Phone 9");
        // The first call returns "" at once and starts the query. The loop then polls the stored
        // preference for up to 100 × 20 ms = 2 s, and the second call reads the stored name.
        assertEquals("", KDeviceName.INSTANCE.obtainMarketName());
        for (int i = 0; i < 100 && SPGlobal.getNameSPUtils().getString("KEY_DEVICE_MARKET_NAME_V2", null) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Renvizo Phone 9", KDeviceName.INSTANCE.obtainMarketName());
    }

    @Test
    public void networkQualityMapsBandwidthAndNetworkType() {
        // The boundaries are: a negative value gives UNKNOWN, 149.9 gives POOR, 150 already gives
        // MODERATE (so 150 is MODERATE's inclusive lower edge), and 2000 gives EXCELLENT.
        assertEquals(NetworkQuality.UNKNOWN, NetworkQualityDetector.INSTANCE.mapBandwidthToQuality(-1));
        assertEquals(NetworkQuality.POOR, NetworkQualityDetector.INSTANCE.mapBandwidthToQuality(149.9));
        assertEquals(NetworkQuality.MODERATE, NetworkQualityDetector.INSTANCE.mapBandwidthToQuality(150));
        assertEquals(NetworkQuality.EXCELLENT, NetworkQualityDetector.INSTANCE.mapBandwidthToQuality(2000));
        // The network type only seeds the grade: 2G starts at POOR and Wi-Fi starts at GOOD.
        NetworkQualityDetector.INSTANCE.setInitialQualityByNetworkType(NetworkUtils.NetworkType.NETWORK_2G);
        assertEquals(NetworkQuality.POOR, NetworkQualityDetector.INSTANCE.getCurrentNetworkQuality());
        NetworkQualityDetector.INSTANCE.setInitialQualityByNetworkType(NetworkUtils.NetworkType.NETWORK_WIFI);
        assertEquals(NetworkQuality.GOOD, NetworkQualityDetector.INSTANCE.getCurrentNetworkQuality());
    }

    @Test
    public void poorQualityOnAnIdleWifiLinkIsProbedAndRecovers() {
        // A connected Wi-Fi network is made active before reset(). The received-bytes counter is
        // zeroed before monitoring starts, so the first sample has a zero baseline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkQualityDetector.INSTANCE.reset();
        ShadowTrafficStats.setTotalRxBytes(0);
        NetworkQualityDetector.INSTANCE.startMonitoring();
        try {
            // The sampler's looper is found by its thread name so the test can drive it: each loop
            // turn advances the clock one second and runs the sampling tasks that are due, instead
            // of waiting in real time.
            Looper sampler = ShadowLooper.getAllLoopers().stream()
                    .filter(l -> "NetworkQualitySampling".equals(l.getThread().getName())).findFirst().get();
            // Three seconds at 100 kbps, then the link stays idle.
            for (int second = 1; second <= 20; second++) {
                if (second <= 3) {
                    // 12,500 bytes per second is 100,000 bits per second, or 100 kbps, which is
                    // below the 150 edge, so the grade is POOR after three seconds. After that the
                    // counter stops growing. By the twentieth second the detector has moved back
                    // to GOOD, the Wi-Fi starting grade.
                    ShadowTrafficStats.setTotalRxBytes(12_500 * second);
                }
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                shadowOf(sampler).idle();
                if (second == 3) {
                    assertEquals(NetworkQuality.POOR, NetworkQualityDetector.INSTANCE.getCurrentNetworkQuality());
                }
            }
            assertEquals(NetworkQuality.GOOD, NetworkQualityDetector.INSTANCE.getCurrentNetworkQuality());
        } finally {
            // Stopping in finally ends the sampling thread even when an assertion fails.
            NetworkQualityDetector.INSTANCE.stopMonitoring();
        }
    }

    @Test
    public void aPaidPageImageCutOffMidwayIsDownloadedAgain() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is given the INTERNET capability and the cache directory gets nonzero
        // StatFs figures, so the helper sees the device as online and with space to write.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        ShadowStatFs.registerStats(PaidPageImageCacheHelper.INSTANCE.getCacheDir(app), 1000, 1000, 1000);
        // The first reply's connection drops after 100 bytes of the image; the next reply is whole.
        AtomicInteger replies = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, and the URL below reads the chosen
        // port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the first request is partial. With the JDK server, a length of 0 means a
            // chunked body. Writing 100 bytes and then throwing without close() aborts the
            // connection mid-body. Later requests declare 1000 bytes and send them all.
            boolean whole = replies.getAndIncrement() > 0;
            exchange.sendResponseHeaders(200, whole ? 1000 : 0);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[whole ? 1000 : 100]);
            body.flush();
            if (!whole) {
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/header.jpg";
            // The callbacks may run on another thread, so results are handed back through a queue.
            // poll waits up to 20 s and returns null on timeout.
            BlockingQueue<String> results = new LinkedBlockingQueue<>();
            PaidPageImageCacheHelper.ImageCacheCallback callback = new PaidPageImageCacheHelper.ImageCacheCallback() {
                @Override
                public void onSuccess(String localPath) {
                    results.add(localPath);
                }

                @Override
                public void onError(String error) {
                    results.add("error");
                }
            };
            PaidPageImageCacheHelper.INSTANCE.downloadAndCacheImage(app, url, callback);
            // The first download must report an error. The second must fetch the file again and
            // yield all 1000 bytes, so the truncated file was not kept as a cache hit.
            assertEquals("error", results.poll(20, TimeUnit.SECONDS));
            PaidPageImageCacheHelper.INSTANCE.downloadAndCacheImage(app, url, callback);
            assertEquals(1000, new File(results.poll(20, TimeUnit.SECONDS)).length());
        } finally {
            server.stop(0);
        }
    }
}
