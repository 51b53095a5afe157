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

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The camera screen's setting panel: the settings icon shows and hides it; its grid row turns the
 * camera's 3x3 grid lines on and off; its "more" row opens the settings page; the manual ISO and
 * shutter show in it only while auto exposure is off.
 */
@RunWith(RobolectricTestRunner.class)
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

        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Grid row: the camera's 3x3 grid lines on, then off again; the panel stays open.
        panel.findViewById(R.id.layoutGrid).performClick();
        assertTrue(activity.gridEnabled);
        assertEquals(Grid.DRAW_3X3, activity.mCameraView.gridLinesLayout.getGridMode());
        panel.findViewById(R.id.layoutGrid).performClick();
        assertFalse(activity.gridEnabled);
        assertEquals(Grid.OFF, activity.mCameraView.gridLinesLayout.getGridMode());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The icon again hides it.
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // "More" closes the panel and opens the settings page.
        activity.findViewById(R.id.ivSetting).performClick();
        panel.findViewById(R.id.layoutMore).performClick();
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
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals("", ((TextView) panel.findViewById(R.id.tvISO)).getText().toString());
        assertEquals("", ((TextView) panel.findViewById(R.id.tvShutterSp)).getText().toString());
        activity.findViewById(R.id.ivSetting).performClick();

        // Manual (ISO mode off auto): they show.
        activity.getCameraConfig().setISOMode(1);
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals("400", ((TextView) panel.findViewById(R.id.tvISO)).getText().toString());
        assertEquals("1/250", ((TextView) panel.findViewById(R.id.tvShutterSp)).getText().toString());
    }
}
