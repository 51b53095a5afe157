package com.renvizo.preview.widget;

import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The camera screen's level: held up, the horizon line follows the roll and snaps level near 0°;
 * held flat, the cross takes over and moves with the tilt; leaving the screen stops the sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLevelTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ActivityController<PreviewActivity> controller;
    private Sensor gravity;

    @Before
    public void setUp() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen();
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(gravity);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void tilt(PreviewActivity activity, float x, float y, float z) {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[] {x, y, z}).build(), gravity);
    }

    @Test
    public void levelFollowsTheDeviceTilt() {
        controller = openFromSplash();
        PreviewActivity activity = controller.get();
        HorizonLevelView line = activity.findViewById(R.id.horizonLevelView);
        LevelCrossView cross = activity.findViewById(R.id.levelCrossView);
        assertEquals(View.VISIBLE, line.getVisibility());

        // Upright, turned 10° clockwise: the line turns with it, not level yet.
        double a = Math.toRadians(10);
        tilt(activity, (float) (-9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)), 0f);
        assertEquals(10f, line.rollDegree, 0.01f);
        assertFalse(line.aligned);
        assertEquals(View.GONE, cross.getVisibility());

        // Straightened: it snaps level.
        tilt(activity, 0f, 9.81f, 0f);
        assertTrue(line.aligned);

        // Laid flat, camera down, top edge 5° up: the cross takes over and moves up.
        double b = Math.toRadians(5);
        tilt(activity, 0f, (float) (9.81 * Math.sin(b)), (float) (9.81 * Math.cos(b)));
        assertEquals(View.GONE, line.getVisibility());
        assertEquals(View.VISIBLE, cross.getVisibility());
        assertEquals(-5f * cross.maxOffset / 30f, cross.offsetY, 0.01f);
        assertFalse(cross.aligned);

        // Leaving the screen stops the sensor and hides the level.
        controller.pause();
        assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .hasListener(activity.levelController));
        assertEquals(View.GONE, cross.getVisibility());
        controller.resume();
        tilt(activity, 0f, 9.81f, 0f);
        assertEquals(View.VISIBLE, line.getVisibility());
    }
}
