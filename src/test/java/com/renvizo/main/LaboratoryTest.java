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
import android.widget.RadioGroup;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import shared.CameraSettings;

/** J24: the laboratory's switches are kept where the code that uses them reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaboratoryTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private LaboratoryActivity lab;

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.reset();
        // As a developer reaches it: quick taps on the settings title show the entry, which opens the page.
        SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
        View entry = settings.findViewById(R.id.main_rl_laboratory);
        assertEquals(View.GONE, entry.getVisibility());
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.tvSetting).performClick();
        }
        assertEquals(View.VISIBLE, entry.getVisibility());
        pause();
        entry.performClick();
        lab = SettingsTestSupport.followStarted(settings, LaboratoryActivity.class);
    }

    private static void change(Preference pref, Object value) {
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
    }

    @Test
    public void softEncoderAndCameraEngineReachTheCameraSettings() {
        change(lab.findPreference("item_enable_soft_encoder"), true);
        assertTrue(new CameraSettings(lab).preferences.getBoolean(CameraSettings.KEY_SOFT_ENCODER, false));

        Preference engine = lab.findPreference("item_camera_engine");
        engine.getOnPreferenceClickListener().onPreferenceClick(engine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_switch_mode)).check(R.id.rb_next_start);
        ((RadioGroup) dialog.findViewById(R.id.rg_engine)).check(R.id.rb_camera2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pause();
        assertEquals(2, new CameraSettings(lab).getEngineType());
        assertFalse(lab.isFinishing());
        assertTrue(engine.getSummary().toString().contains("Camera2"));
    }

    @Test
    public void environmentSwitchIsKeptAndUsedForTheBaseUrl() throws Exception {
        System.setProperty(NetworkConfig.BASE_URL_PROPERTY + ".test", "http://127.0.0.1:9/test/");
        try {
            change(lab.findPreference("item_change_environment"), false);
            SettingsTestSupport.waitFor(() -> NetworkConfig.environment == NetworkConfig.ENV_TEST);
            assertEquals(NetworkConfig.ENV_TEST, NetworkConfig.environment);
            assertEquals("http://127.0.0.1:9/test/", NetworkConfig.getBaseUrl());
            assertFalse(SpUtils.getInstance("config").preferences.getBoolean(ConfigHolder.KEY_OFFICIAL_ENVIRONMENT, true));
            change(lab.findPreference("item_change_environment"), true);
            SettingsTestSupport.waitFor(() -> NetworkConfig.environment == NetworkConfig.ENV_OFFICIAL);
            assertEquals(NetworkConfig.ENV_OFFICIAL, NetworkConfig.environment);
        } finally {
            System.clearProperty(NetworkConfig.BASE_URL_PROPERTY + ".test");
        }
    }
}
