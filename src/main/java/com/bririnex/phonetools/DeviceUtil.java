package com.bririnex.phonetools;

import android.content.Context;
import android.os.Vibrator;

/**
 * Every method swallows exceptions. A missing vibrate permission or absent vibrator means no
 * vibration and no error for the caller.
 */
public class DeviceUtil {


    /**
     * Call the device vibrator with a given pattern.
     * @param context Context owning vibration.
     * @param vibrationPattern Pattern used.
     */
    public static void vibrate(Context context, long[] vibrationPattern) {

        try {

            // validate vibration pattern
            if (vibrationPattern == null) {
                // Only null is rejected; an empty array is passed through.
                throw new IllegalArgumentException("Vibration pattern can't be null or empty.");
            }

            // call device vibrator
            vibrateDevice(context, vibrationPattern);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Call the device vibrator with defined pattern.
     * @param context Context owning vibration.
     */
    public static void vibrate(Context context) {

        try {

            // defined vibration pattern
            long[] vibrationPattern = {10, 500, 10, 500};

            // call device vibrator
            vibrateDevice(context, vibrationPattern);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Internal vibration method.
     * @param context The vibration context.
     * @param vibrationPattern The vibration pattern.
     */
    private static void vibrateDevice(Context context, long[] vibrationPattern) {

        try {

            // -1 to play the pattern once
            int repeat = -1;

            // get the vibrator
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // check vibrator availability
            if (vibrator == null) {
                // getSystemService returns null when the service is unavailable, so the call
                // quietly does nothing.
                return;
            }

            // call vibrator
            vibrator.vibrate(vibrationPattern, repeat);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
