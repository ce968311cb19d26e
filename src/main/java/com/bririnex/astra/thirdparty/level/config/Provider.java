package com.bririnex.astra.thirdparty.level.config;

import android.content.Context;

import com.bririnex.astra.thirdparty.level.orientation.OrientationProvider;

/**
 * Sensors that can feed the level.
 */
public enum Provider {
    ACCELEROMETER;

    /**
     * Create the orientation provider for this sensor.
     * @param context Context used to reach the sensor service.
     * @return A new orientation provider.
     */
    public OrientationProvider getProvider(Context context) {
        return new OrientationProvider(context);
    }
}
