package com.renvizo.preview.widget;

import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvizo.camera.controls.Grid;
import com.renvizo.main.SettingActivity;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The camera screen's setting panel: the settings icon shows and hides it; its grid row turns the
 * camera's 3x3 grid lines on and off; its "more" row opens the settings page; the manual ISO and
 * shutter show in it only while auto exposure is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraSettingPanelTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.resetForCameraScreen();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void settingsIconOpensThePanelItsRowsWork() {
        controller = openFromSplash();
        PreviewActivity activity = controller.get();
        CameraSettingView panel = activity.findViewById(R.id.cameraSettingView);
        assertEquals(View.GONE, panel.getVisibility());

        Finger.tap(activity.findViewById(R.id.ivSetting));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Grid row: the camera's 3x3 grid lines on, then off again; the panel stays open.
        Finger.tap(panel.findViewById(R.id.layoutGrid));
        assertTrue(activity.gridEnabled);
        assertEquals(Grid.DRAW_3X3, activity.mCameraView.gridLinesLayout.getGridMode());
        Finger.tap(panel.findViewById(R.id.layoutGrid));
        assertFalse(activity.gridEnabled);
        assertEquals(Grid.OFF, activity.mCameraView.gridLinesLayout.getGridMode());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The icon again hides it.
        Finger.tap(activity.findViewById(R.id.ivSetting));
        assertEquals(View.GONE, panel.getVisibility());

        // "More" closes the panel and opens the settings page.
        Finger.tap(activity.findViewById(R.id.ivSetting));
        Finger.tap(panel.findViewById(R.id.layoutMore));
        assertEquals(View.GONE, panel.getVisibility());
        long until = System.currentTimeMillis() + 10_000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void manualIsoAndShutterShowOnlyWhileAutoExposureIsOff() {
        controller = openFromSplash();
        PreviewActivity activity = controller.get();
        CameraSettingView panel = activity.findViewById(R.id.cameraSettingView);
        // The adjust panel's texts of a manual ISO and shutter (as its slider leaves them).
        CameraValueAdjustLayout valueLayout = activity.findViewById(R.id.cameraValueAdjustLayout);
        valueLayout.isoOverrideText = "400";
        valueLayout.shutterSpOverrideText = "1/250";

        // Auto exposure: the values stay blank.
        Finger.tap(activity.findViewById(R.id.ivSetting));
        assertEquals("", ((TextView) panel.findViewById(R.id.tvISO)).getText().toString());
        assertEquals("", ((TextView) panel.findViewById(R.id.tvShutterSp)).getText().toString());
        Finger.tap(activity.findViewById(R.id.ivSetting));

        // Manual (ISO mode off auto): they show.
        activity.getCameraConfig().setISOMode(1);
        Finger.tap(activity.findViewById(R.id.ivSetting));
        assertEquals("400", ((TextView) panel.findViewById(R.id.tvISO)).getText().toString());
        assertEquals("1/250", ((TextView) panel.findViewById(R.id.tvShutterSp)).getText().toString());
    }
}
