/*
 * Checks that the laboratory page's preferences are written where their readers look. The
 * soft-encoder switch and the camera-engine dialog land in CameraSettings. The environment switch
 * changes NetworkConfig.environment, the base URL and the config store's official-environment
 * flag. setUp opens the page as a developer does, tapping the settings title six times to reveal
 * the hidden entry, and tap() finds a preference's row by walking the list's adapter positions.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import shared.CameraSettings;

/** The laboratory's switches are kept where the code that uses them reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class LaboratoryTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Set by setUp from the intent the settings page started; the tests and tap() all read it.
     */
    private LaboratoryActivity lab;

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.reset();
        // As a developer reaches it: quick taps on the settings title show the entry, which opens the page.
        SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
        View entry = settings.findViewById(R.id.main_rl_laboratory);
        assertEquals(View.GONE, entry.getVisibility());
        // Six quick taps reveal the entry; the check before the loop shows it starts hidden.
        for (int i = 0; i < 6; i++) {
            Finger.tap(settings.findViewById(R.id.tvSetting));
        }
        assertEquals(View.VISIBLE, entry.getVisibility());
        // Lets time pass so the entry tap is not absorbed by the throttle after the rapid title
        // taps.
        pause();
        SettingsTestSupport.scrollAndTap(entry);
        lab = SettingsTestSupport.followStarted(settings, LaboratoryActivity.class);
        pause();
    }

    /** Taps the preference's row in the laboratory's list. */
    private void tap(String key) {
        // The key must be in the list; positions are walked until the adapter item is this same
        // Preference object.
        Preference pref = lab.findPreference(key);
        ListView list = lab.getListView();
        int position = 0;
        while (list.getItemAtPosition(position) != pref) {
            position++;
        }
        // getChildAt takes a visible-child index, so the adapter position is shifted by the first
        // visible one; e.g. position 7 with first visible 3 taps child 4.
        Finger.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        pause();
    }

    @Test
    public void softEncoderAndCameraEngineReachTheCameraSettings() {
        tap("item_enable_soft_encoder");
        assertTrue(new CameraSettings(lab).preferences.getBoolean(CameraSettings.KEY_SOFT_ENCODER, false));

        Preference engine = lab.findPreference("item_camera_engine");
        tap("item_camera_engine");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks next-start, then Camera2, then confirms; the asserts expect engine type 2, a
        // summary naming Camera2, and the page still open.
        Finger.tap(dialog.findViewById(R.id.rb_next_start));
        Finger.tap(dialog.findViewById(R.id.rb_camera2));
        Finger.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        pause();
        assertEquals(2, new CameraSettings(lab).getEngineType());
        assertFalse(lab.isFinishing());
        assertTrue(engine.getSummary().toString().contains("Camera2"));
    }

    @Test
    public void environmentSwitchIsKeptAndUsedForTheBaseUrl() throws Exception {
        // Gives the test environment a known base URL through a system property; the finally block
        // clears it so later tests see no override.
        System.setProperty(NetworkConfig.BASE_URL_PROPERTY + ".test", "http://127.0.0.1:9/test/");
        try {
            tap("item_change_environment");
            // The switch may apply after the tap returns, so the test waits for the static field
            // instead of asserting at once.
            SettingsTestSupport.waitFor(() -> NetworkConfig.environment == NetworkConfig.ENV_TEST);
            assertEquals(NetworkConfig.ENV_TEST, NetworkConfig.environment);
            assertEquals("http://127.0.0.1:9/test/", NetworkConfig.getBaseUrl());
            assertFalse(SpUtils.getInstance("config").preferences.getBoolean(ConfigHolder.KEY_OFFICIAL_ENVIRONMENT, true));
            // A second tap flips back to official, leaving environment as reset() sets it.
            tap("item_change_environment");
            SettingsTestSupport.waitFor(() -> NetworkConfig.environment == NetworkConfig.ENV_OFFICIAL);
            assertEquals(NetworkConfig.ENV_OFFICIAL, NetworkConfig.environment);
        } finally {
            System.clearProperty(NetworkConfig.BASE_URL_PROPERTY + ".test");
        }
    }
}
