/*
 * Drives the first launch through SplashActivity under Robolectric, with a local Backend kept up
 * for the whole class. Each test sets preference keys before building the splash: consent state,
 * splash image URL, type, duration, interval and last-shown time. It then checks which dialog or
 * view appears, which activity starts next and what is written back. clearState wipes both
 * preference stores and the shared filter value before each test, since those live in statics
 * across tests.
 */
package com.renvizo.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.renvizo.base.IComponentApplication;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.ARouterUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.library_domestic_common.DomeApplication;
import com.renvizo.main.WelcomeDialog;
import com.renvizo.preview.PreviewApplication;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import appcallback.AppRegistry;
import state.AppState;

/** First run — the Application, the consent dialog, the custom splash, then the camera screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {
    /**
     * Compared by class-name string only.
     */
    private static final String CAMERA = "com.renvizo.preview.PreviewActivity";

    /**
     * A class rule, so one backend serves every test; its baseUrl builds the splash image URL the
     * splash downloads.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SpUtils splashPrefs() {
        // The splash settings live in the store named by this argument; every splash_ key below is
        // read from it.
        return SpUtils.getInstance("");
    }

    /** Preferences objects are cached in statics, which outlive each test's Application. */
    @Before
    public void clearState() {
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        splashPrefs().sharedPreferences.edit().clear().commit();
        AppState.filterValue = null;
    }

    @Test
    public void firstRunAsksConsentAndAgreeOpensTheCameraScreen() throws Exception {
        // The component applications were found by route path and initialised.
        assertTrue(ARouterUtils.getServiceProvider(IComponentApplication.class, "/preview/PreviewApp")
                instanceof PreviewApplication);
        // The first registered component application is expected to be DomeApplication, so
        // registration order is checked too.
        assertTrue(AppRegistry.Holder.INSTANCE.items.get(0) instanceof DomeApplication);

        // These launch extras must reach the camera screen unchanged once consent is given.
        Intent launch = new Intent().putExtra("deep_link_data", Uri.parse("kapiaction://app/x/y")).putExtra("msg_id", "m1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("welcome") instanceof WelcomeDialog);
        // While the consent dialog is up, nothing is started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Finger.tap(splash.findViewById(com.renvizo.main.R.id.main_tv_agree));
        idle();

        assertTrue(SPGlobal.getNameSPUtils().sharedPreferences.getBoolean("user_agree_policy_state", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CAMERA, next.getComponent().getClassName());
        assertEquals(Uri.parse("kapiaction://app/x/y"), next.getParcelableExtra("deep_link_data"));
        assertEquals("m1", next.getStringExtra("msg_id"));
        assertTrue(splash.isFinishing());
        // restartState 2 is what an agreed first run is expected to leave in AppState.
        assertEquals(2, AppState.getInstance().restartState);

        // The gray switches and the entrances of both display locations were fetched from the backend.
        long deadline = System.currentTimeMillis() + 10000;
        // The gray switch and both entrance lists arrive asynchronously from the backend. The loop
        // sleeps and idles the main looper until all three are present or 10 s pass, and the
        // assertions after it fail on timeout.
        while ((!GraySwitch.getBooleanSwitch("community", false)
                || EntranceManager.getEntranceList("largePhoto").isEmpty()
                || EntranceManager.getEntranceList("albums").isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(GraySwitch.getBooleanSwitch("community", false));
        assertFalse(EntranceManager.getEntranceList("largePhoto").isEmpty());
        assertFalse(EntranceManager.getEntranceList("albums").isEmpty());
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Finger.tap(splash.findViewById(com.renvizo.main.R.id.main_tv_disagree));
        idle();
        assertTrue(splash.isFinishing());
        // Disagreeing must not store consent, so the next launch asks again.
        assertFalse(SPGlobal.getNameSPUtils().sharedPreferences.getBoolean("user_agree_policy_state", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsConsent() {
        // With consent already stored there is no welcome fragment, and the camera screen starts
        // directly.
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("welcome"));
        assertEquals(CAMERA, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customSplashCountsDownToTheCameraScreenAndShowsOnlyOnceForType1() {
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        splashPrefs().putString("splash_screen_image_url", BACKEND.baseUrl() + "files/splash.png");
        splashPrefs().putInt("splash_screen_type", 1);
        // An auto-close of 2 s: the skip label shows the 2, and idling 2100 ms, just past 2000,
        // lets the countdown end and start the camera screen.
        splashPrefs().putInt("splash_screen_auto_close_duration", 2);

        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = first.get();
        assertTrue(splash.customSplashShowing);
        assertEquals("跳过 2s", splash.skipButton.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(CAMERA, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Type 1 records that it was shown, so the second launch built below skips the custom
        // splash and goes straight on.
        assertTrue(splashPrefs().sharedPreferences.getBoolean("splash_shown_once", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(again.customSplashShowing);
        assertEquals(CAMERA, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnCustomSplashFollowsItsSchema() {
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        splashPrefs().putString("splash_screen_image_url", BACKEND.baseUrl() + "files/splash.png");
        splashPrefs().putInt("splash_screen_type", 2);
        // Type 2 with a schema: tapping the image follows the link. For apply-filter this sets
        // AppState.filterValue to the key F42, hides the custom splash and ends the splash screen.
        splashPrefs().putString("splash_screen_schema", "kapiaction://app/apply-filter?key=F42");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View image = splash.splashImageView;
        assertNotNull(image);
        Finger.tap(image);
        idle();
        assertEquals("F42", AppState.filterValue);
        assertFalse(splash.customSplashShowing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interval3ShowsAgainOnlyAfterItsDays() {
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        splashPrefs().putString("splash_screen_image_url", BACKEND.baseUrl() + "files/splash.png");
        splashPrefs().putInt("splash_screen_type", 3);
        splashPrefs().putInt("splash_screen_interval_days", 2);
        // With an interval of 2 days, a last showing 24 h ago is under the 48 h limit, so no
        // custom splash appears. At 49 h ago it is past the limit, so the splash shows.
        splashPrefs().putLong("splash_last_shown_time", System.currentTimeMillis() - 24L * 3600 * 1000);
        assertFalse(Robolectric.buildActivity(SplashActivity.class).setup().get().customSplashShowing);

        splashPrefs().putLong("splash_last_shown_time", System.currentTimeMillis() - 49L * 3600 * 1000);
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().customSplashShowing);
    }
}
