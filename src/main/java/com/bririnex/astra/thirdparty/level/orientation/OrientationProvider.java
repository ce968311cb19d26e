package com.bririnex.astra.thirdparty.level.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Computes the phone orientation, pitch and roll from the accelerometer.
 */
public class OrientationProvider implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private OrientationListener listener;
    private boolean listening = false;

    /**
     * Create a provider.
     * @param context Context used to reach the sensor service.
     */
    public OrientationProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * @return True if the phone has an accelerometer.
     */
    public boolean isSupported() {
        return sensor != null;
    }

    /**
     * Start sending readings to the listener.
     * @param listener Listener receiving the orientation.
     */
    public void startListening(OrientationListener listener) {
        this.listener = listener;
        if (sensor != null) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * @return True while registered on the accelerometer.
     */
    public boolean isListening() {
        return listening;
    }

    /**
     * Stop the readings.
     */
    public void stopListening() {
        sensorManager.unregisterListener(this);
        listening = false;
        listener = null;
    }

    /**
     * Compute orientation, pitch and roll from the gravity vector and pass them to the listener.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        double g = Math.sqrt(x * x + y * y + z * z);
        if (g == 0) {
            return;
        }

        // Ratios are clamped so rounding cannot leave [-90, 90] or give NaN.
        float pitch = (float) Math.toDegrees(Math.asin(clamp(y / g)));
        float roll = (float) Math.toDegrees(Math.asin(clamp(x / g)));

        // The axis with the largest reading points up.
        float absX = Math.abs(x);
        float absY = Math.abs(y);
        float absZ = Math.abs(z);
        Orientation orientation;
        if (absZ >= absX && absZ >= absY) {
            orientation = Orientation.LANDING;
        } else if (absY >= absX) {
            orientation = y > 0 ? Orientation.TOP : Orientation.BOTTOM;
        } else {
            orientation = x > 0 ? Orientation.RIGHT : Orientation.LEFT;
        }

        listener.onOrientationChanged(orientation, pitch, roll);
    }

    /**
     * Not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static double clamp(double value) {
        return Math.max(-1, Math.min(1, value));
    }
}
