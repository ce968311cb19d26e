package com.bririnex.astra.thirdparty.level.orientation;

/**
 * Receives the orientation computed by an OrientationProvider.
 */
public interface OrientationListener {

    /**
     * Called on each new sensor reading.
     * @param orientation Position of the phone.
     * @param pitch Tilt in degrees, positive when the top edge is raised.
     * @param roll Tilt in degrees, positive when the right edge is raised.
     */
    void onOrientationChanged(Orientation orientation, float pitch, float roll);

    /**
     * Called when the calibration has been reset.
     * @param calibrationSupported True if the provider supports calibration.
     */
    void onCalibrationReset(boolean calibrationSupported);

    /**
     * Called when the calibration has been saved.
     * @param calibrationSupported True if the provider supports calibration.
     */
    void onCalibrationSaved(boolean calibrationSupported);
}
