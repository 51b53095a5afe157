package com.renvizo.preview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renvizo.preview.widget.HorizonLevelView;
import com.renvizo.preview.widget.LevelCrossView;

/**
 * The camera screen's level: while the screen is resumed it follows the device tilt from the
 * gravity sensor (the accelerometer where there is none). Held up, the horizon line turns with the
 * roll; held flat (camera down or up, less than 30° from flat, where the cross reaches its edge)
 * the cross shows the tilt instead and the line hides. Both indicators tick through this host.
 */
public final class LevelController implements HorizonLevelOwner, LevelCrossOwner, SensorEventListener {
    /** Tilt from flat, in degrees, under which the cross replaces the horizon line. */
    public static final float FLAT_LIMIT = 30f;

    public final Context context;
    public final HorizonLevelView horizonLevelView;
    public final LevelCrossView levelCrossView;
    public SensorManager sensorManager;

    public LevelController(Context context, HorizonLevelView horizonLevelView, LevelCrossView levelCrossView) {
        this.context = context;
        this.horizonLevelView = horizonLevelView;
        this.levelCrossView = levelCrossView;
        ViewHost host = new ViewHost(this);
        horizonLevelView.setOnHapticRequestListener(host);
        levelCrossView.setOnHapticRequestListener(host);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor == null) {
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        horizonLevelView.setActive(true);
        levelCrossView.setActive(true);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        horizonLevelView.setActive(false);
        levelCrossView.setActive(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // x to the right, y to the top of the screen, z out of it; at rest they point up.
        float x = event.values[0];
        float y = event.values[1];
        float z = Math.abs(event.values[2]);
        boolean flat = Math.toDegrees(Math.atan2(Math.hypot(x, y), z)) < FLAT_LIMIT;
        horizonLevelView.setSuppressedByPitch(flat);
        levelCrossView.setSuppressedByPose(!flat);
        if (flat) {
            float roll = (float) Math.toDegrees(Math.atan2(-x, z));
            float pitch = (float) Math.toDegrees(Math.atan2(y, z));
            levelCrossView.setTilt(roll, pitch, Math.max(Math.abs(roll), Math.abs(pitch)));
        } else {
            // Clockwise (the right edge down) is positive.
            horizonLevelView.setRollDegree((float) Math.toDegrees(Math.atan2(-x, y)));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
