/*
 * Robolectric tests drive KReportAgent and KSessionManager against one fake backend shared by the
 * class, and read the report events that backend recorded. biz_params and event_value are
 * unwrapped whether they arrive as plain objects or nested under "nameValuePairs". Uploads are
 * forced by calling onAppBackground in a loop that sleeps 500 ms between rounds and fails after 15
 * s. Session tests write a previous run's session times into shared preferences before init. A
 * page test adds a dynamic proxy to AppRegistry's shared list and removes it afterward.
 */
package com.renvizo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;
import com.renvizo.library_domestic_common.DomeApplication;

/** Analytics events, sessions and page callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * One backend serves all tests, so its recorded events pile up across tests; lookups search by
     * key or start time instead of by position.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Returns the inner object when the element carries a "nameValuePairs" member, otherwise the
     * object itself, so both encodings read the same.
     */
    private static JsonObject unwrap(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return o.has("nameValuePairs") ? o.getAsJsonObject("nameValuePairs") : o;
    }

    /**
     * Used only to build failure and assertion messages listing every event key seen so far.
     */
    private static List<String> uploadedKeys() {
        List<String> keys = new ArrayList<>();
        for (JsonObject event : BACKEND.state().reportEvents()) {
            keys.add(unwrap(event.get("biz_params")).get("event_key").getAsString());
        }
        return keys;
    }

    @Test
    public void eventsAreQueuedAndUploadedWhenTheAppGoesToTheBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Consent is set before init; the consent test shows that events sent without consent
        // never reach the backend.
        KReportAgent.setHasAgreePolicy(true);
        KReportAgent.init();
        HashMap<String, Object> params = new HashMap<>();
        params.put("k", "v");
        KReportAgent.onEvent(context, "test_event_a", params);
        KReportAgent.onEvent(context, "test_event_b", params);
        JsonObject a = awaitUpload("test_event_a");
        awaitUpload("test_event_b");
        // event_value sits inside biz_params and may be wrapped too, hence the two unwraps before
        // reading "k".
        assertEquals("v", unwrap(unwrap(a.get("biz_params")).get("event_value")).get("k").getAsString());
        assertEquals("1", a.get("platform").getAsString());
    }

    @Test
    public void eventsBeforeConsentAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sent while consent is off and before init; after consent and init, only the later event
        // is expected upstream.
        KReportAgent.setHasAgreePolicy(false);
        KReportAgent.onEvent(context, "test_event_no_consent", Collections.emptyMap());
        KReportAgent.setHasAgreePolicy(true);
        KReportAgent.init();
        KReportAgent.onEvent(context, "test_event_after_consent", Collections.emptyMap());
        awaitUpload("test_event_after_consent");
        // Checked only after the later event has arrived, so the first event had the same chance
        // to be uploaded.
        assertTrue(!uploadedKeys().contains("test_event_no_consent"));
    }

    @Test
    public void pageStartAndEndReachTheRegisteredFlavourModules() {
        // The registry's first item must already be a DomeApplication before the recorder is
        // added.
        assertTrue(AppRegistry.Holder.INSTANCE.items.get(0) instanceof DomeApplication);
        List<String> calls = new ArrayList<>();
        // The proxy records only methods whose names start with "onPage", together with their
        // first argument.
        ApplicationCallbacks recorder = (ApplicationCallbacks) Proxy.newProxyInstance(
                ApplicationCallbacks.class.getClassLoader(), new Class<?>[]{ApplicationCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("onPage")) {
                        calls.add(method.getName() + ":" + args[0]);
                    }
                    // Boolean methods answer false; every other method returns null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        AppRegistry.Holder.INSTANCE.items.add(recorder);
        try {
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The order expected is start of the first activity, end of the first, then start of
            // the second; both record the simple name "Activity".
            assertEquals(List.of("onPageStart:Activity", "onPageEnd:Activity", "onPageStart:Activity"), calls);
            // Stopping happens after the assertion, so these calls do not change the checked list.
            second.pause().stop();
            first.pause().stop();
        } finally {
            // The registry is a shared singleton, so the recorder is removed even when the
            // assertion fails, leaving later tests unaffected.
            AppRegistry.Holder.INSTANCE.items.remove(recorder);
        }
    }

    @Test
    public void aSessionLeftInTheBackgroundIsReportedAtTheNextStart() throws Exception {
        // The saved session started 120 s ago with 60 s in the foreground. It last went to the
        // background 60 s ago, after its last foreground 100 s ago, and that gap is longer than
        // the 30 s interval. The test expects that session reported as "recover" with 60_000 ms of
        // foreground time.
        long startTime = startAfterSavedSession(120_000L, 60_000L, 100_000L, 60_000L);

        JsonObject value = awaitSession(startTime);
        assertEquals("recover", value.get("session_end_reason").getAsString());
        assertEquals(60_000L, value.get("session_foreground_duration").getAsLong());
    }

    /** A crash in the foreground long after a short trip to the background: a relaunch within the tolerance goes on with that session. */
    @Test
    public void aSessionCrashedInTheForegroundGoesOnAfterAQuickRelaunch() throws Exception {
        // Here the last background was 150 s ago, before the last foreground 100 s ago, so the
        // saved run ended in the foreground. The activity start continues that session, and the
        // explicit release is expected to end it with reason "release".
        long startTime = startAfterSavedSession(200_000L, 50_000L, 100_000L, 150_000L);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        KSessionManager.release();
        screen.pause().stop();

        assertEquals("release", awaitSession(startTime).get("session_end_reason").getAsString());
    }

    /**
     * A start (consent given, 30 s session interval) after a run whose session was saved with these times, each
     * given as how long ago; returns the saved session's start time.
     */
    private static long startAfterSavedSession(long startedAgo, long accumulated, long foregroundAgo, long backgroundAgo) {
        KReportAgent.setHasAgreePolicy(true);
        KReportAgent.init();
        // Ends whatever session the manager is running before the saved times are written.
        KSessionManager.release();
        long now = System.currentTimeMillis();
        SpUtils prefs = SPGlobal.getNameSPUtils();
        prefs.putLong("kapi_session_start_time", now - startedAgo);
        prefs.putLong("kapi_session_accumulated_duration", accumulated);
        prefs.putLong("kapi_session_last_foreground_time", now - foregroundAgo);
        prefs.putLong("kapi_session_last_background_time", now - backgroundAgo);
        // The interval is set before init, so the saved times are judged against 30 s.
        KSessionManager.setSessionInterval(30_000L);
        KSessionManager.init();
        // Matches the value written under kapi_session_start_time; awaitSession uses it to pick
        // this session out of older ones.
        return now - startedAgo;
    }

    /** Uploads what is queued (as going to the background does) until an event with the key arrives. */
    private static JsonObject awaitUpload(String key) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            for (JsonObject event : BACKEND.state().reportEvents()) {
                if (key.equals(unwrap(event.get("biz_params")).get("event_key").getAsString())) {
                    return event;
                }
            }
            // Sent after each search that finds nothing, so events queued late are still flushed
            // before the next round.
            KReportAgent.onAppBackground();
            Thread.sleep(500);
        }
        throw new AssertionError(key + " not uploaded: " + uploadedKeys());
    }

    /** Uploads what is queued until the session that started at startTime is reported; returns its values. */
    private static JsonObject awaitSession(long startTime) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            for (JsonObject event : BACKEND.state().reportEvents()) {
                JsonObject biz = unwrap(event.get("biz_params"));
                if ("kapi_session_end".equals(biz.get("event_key").getAsString())) {
                    JsonObject value = unwrap(biz.get("event_value"));
                    // Matched by start time, because session end events from earlier tests remain
                    // on the shared backend.
                    if (value.get("session_start_time").getAsLong() == startTime) {
                        return value;
                    }
                }
            }
            KReportAgent.onAppBackground();
            Thread.sleep(500);
        }
        throw new AssertionError("session of " + startTime + " not uploaded: " + uploadedKeys());
    }
}
