package com.bririnex.astrabl.utils;

/**
 * Fields declared in an interface are implicitly public, static and final. The flag and numbers
 * below are compile-time constants, so changing one needs every class using it recompiled.
 */
public interface Common {

    /** Error codes. */
    enum ErrorCode {
        OK,                                 ///< Operation was completed successfully
        INVALID_PARAMETERS,                 ///< Invalid parameters were provided to perform the operation
        EMPTY_LIST,
        VISIO_SAT_EXCEPTION,                ///< VisioSat exception occurred
        INTERNAL_ERROR,                     ///< Internal error
        WRONG_COORDINATES,                  ///< Coordinates wrong
        WRONG_SATELLITE_COORDINATES,        ///< Satellite coordinates wrong
        WRONG_CALCULATED_VALUES             ///< Calculated elevation or azimuth values wrong
    }

    /**
     * True if the device operates in manual GPS localization mode.
     */
    final boolean GPS_MANUAL_LOCALIZATION = false;


    /**
     * Default longitude for astra satellite.
     */
    public static final double ASTRA_LONGITUDE  = 19.2;

    /**
     * Time of the splash screen during the application is being loaded [seconds].
     */
    public final static int SPLASH_TIME = 3;
}
