package com.renvizo.camera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows which way the device is held, from the accelerometer: direction 0 upright, 1 turned
 * left (landscape), 2 upside down, 3 turned right.
 */
public final class Accelerometer implements SensorEventListener {
    public static final Accelerometer sInstance = new Accelerometer();

    public SensorManager sensorManager;
    public boolean started;
    public volatile int direction;

    private Accelerometer() {
    }

    public void start(Context context) {
        if (started) {
            return;
        }
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            started = true;
        }
    }

    public void stop() {
        if (started && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Clockwise rotation, in degrees, to turn a picture of the back (or front) camera upright for
     * the current direction, for the usual sensor mounted at 90 (front 270) degrees.
     */
    public static int getRotation(boolean front) {
        int deviceDegrees = sInstance.direction * 90;
        if (front) {
            return (270 + deviceDegrees) % 360;
        }
        return (90 + 360 - deviceDegrees) % 360;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (Math.abs(x) > Math.abs(y)) {
            direction = x > 0 ? 1 : 3;
        } else {
            direction = y >= 0 ? 0 : 2;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
