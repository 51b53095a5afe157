/*
 * Robolectric tests open the preview activity through DataTestSupport against a fake backend and
 * wait until the camera display reports a running preview. They then drive the adjust bar with
 * taps, a direct listener call and raw touch events. Results are read from the bar's current key,
 * panel visibility, the camera config and the camera engine's fields. Each test resets the stored
 * data first, and tearDown pauses, stops and destroys whatever activity was opened.
 */
package com.renvizo.preview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvizo.camera.display.BaseCameraDisplay;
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
import java.util.function.BooleanSupplier;

/**
 * The camera screen's adjust bar: the skin's adjust button opens it; an item opens its panel, a
 * second tap on it closes the panel; shutter and ISO are refused on a camera that reports no
 * exposure-time range; a colour temperature change reaches the camera's white balance and marks
 * the item; the bar's own adjust button closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraAdjustBarTest {
    /**
     * One fake backend serves every test in the class; it is started once before them and stopped
     * once after.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Kept so tearDown can shut down the activity that openFromSplash created.
     */
    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.resetForCameraScreen();
    }

    @After
    public void tearDown() {
        // Null when a test failed before the screen was opened.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls the condition, advancing the main looper's clock 20 ms per round so posted work and
     * delayed tasks run. It gives up after 15_000_000_000 ns, which is 15 s of real time.
     */
    private static void await(String what, BooleanSupplier condition) {
        long until = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The display is given a surface before waiting; the wait needs all three of an engine, its
     * previewing flag and the display's ready flag.
     */
    private PreviewActivity openFromSplash() {
        controller = DataTestSupport.openFromSplash();
        BaseCameraDisplay display = DataTestSupport.giveSurface(controller.get());
        await("camera preview", () -> display.cameraEngine != null && display.cameraEngine.previewing && display.cameraReady);
        return controller.get();
    }

    @Test
    public void adjustButtonOpensTheBarAndItsPanels() {
        PreviewActivity activity = openFromSplash();
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.findViewById(R.id.ivCameraAdjust));
        CameraAdjustView bar = activity.findViewById(R.id.cameraAdjustView);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The exposure item opens the value panel keyed "key_exp", which later checks compare
        // against.
        Finger.tap(bar.findViewById(R.id.ivExp));
        CameraValueAdjustLayout valuePanel = activity.findViewById(R.id.cameraValueAdjustLayout);
        assertEquals(View.VISIBLE, valuePanel.getVisibility());
        assertEquals("key_exp", valuePanel.getCurrKey());

        // The camera stand-in reports no exposure-time range: ISO is refused with the device tip.
        Finger.tap(bar.findViewById(R.id.ivISO));
        // Because ISO is refused, the current key stays on the exposure item instead of switching.
        assertEquals("key_exp", bar.getCurrentKey());
        assertEquals(activity.getString(R.string.preview_tips_device_not_support_param),
                ((TextView) activity.findViewById(R.id.tvLock)).getText().toString());

        Finger.tap(bar.findViewById(R.id.ivSewen));
        ColorTemperatureAdjustLayout colorPanel = activity.findViewById(R.id.colorTemperatureAdjustLayout);
        assertEquals(View.VISIBLE, colorPanel.getVisibility());
        // The panel's listener is called directly with 6250 K rather than through a drag, so the
        // value reaching whiteBalanceKelvin is exact.
        colorPanel.eventListener.onTemperatureChanged(6250, true, false);
        assertEquals(6250, display.cameraEngine.whiteBalanceKelvin);
        assertTrue(activity.getCameraConfig().isColorChanged());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.dotSeWen).getVisibility());

        // The open item tapped again closes its panel; the bar's adjust button then closes the bar.
        Finger.tap(bar.findViewById(R.id.ivSewen));
        // A second tap on the open item clears the current key.
        assertNull(bar.getCurrentKey());
        assertEquals(View.GONE, colorPanel.getVisibility());
        // Advances the main looper 400 ms so work posted when the panel closed has run before the
        // bar's own button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Finger.tap(bar.findViewById(R.id.ivAdjust));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theBarsResetTakesTheExposureBiasOffTheCamera() {
        PreviewActivity activity = openFromSplash();
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.findViewById(R.id.ivCameraAdjust));
        CameraAdjustView bar = activity.findViewById(R.id.cameraAdjustView);
        Finger.tap(bar.findViewById(R.id.ivExp));

        // A finger drags the exposure slider to the right, then the item is closed.
        View slider = activity.findViewById(R.id.adjustCameraView);
        // Events go to the root view so the hierarchy hit-tests them and routes them to the slider
        // under the point, as a real touch would be routed.
        View root = slider.getRootView();
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The slider's centre in window coordinates, the same space the root view receives events
        // in.
        float x = at[0] + slider.getWidth() / 2f;
        float y = at[1] + slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share one down time. The finger moves 200 px right over 50 ms and lifts
        // at the same point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 200, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 200, y, 0));
        // Only checks that the drag moved the exposure index off 0, not by how much.
        assertNotEquals(0, display.cameraEngine.exposureIndex);
        // The exposure item is closed before reset, so reset is exercised on the bar with no panel
        // open.
        Finger.tap(bar.findViewById(R.id.ivExp));

        Finger.tap(bar.findViewById(R.id.ivAdjustReset));
        // Reset must clear both the config's exposure value and the engine's index, not just one
        // of them.
        assertEquals(0, activity.getCameraConfig().getExposureValue());
        assertEquals(0, display.cameraEngine.exposureIndex);
    }
}
