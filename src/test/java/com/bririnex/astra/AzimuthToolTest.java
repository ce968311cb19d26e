/*
 * Opens the azimuth tool, five right-button screens after the AR screen, and feeds it a phone
 * lying flat in a simulated magnetic field. feed alternates accelerometer and magnetometer events
 * with rising timestamps. The tests then check the shown heading, the vibration when it matches
 * the target and the calibration popup for a weak field. addSensors creates both sensors before
 * each test, and feed reads them along with the shared timestamp.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.utils.Util;
import com.cyrotor.installationparabole.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class AzimuthToolTest extends AppTestCase {

    private Sensor accelerometer;
    private Sensor magnetometer;
    private long timestamp;

    private View openAzimuthTool(AstraMainActivity activity) {
        for (int i = 0; i < 5; i++) {
            click(shown(activity).getView().findViewById(R.id.rightBtn));
        }
        return shown(activity).getView();
    }

    /** Feeds a phone lying flat, its top toward the magnetic heading, in a field of the given strength. */
    private void feed(int samples, double magneticHeading, float strength) {
        double heading = Math.toRadians(magneticHeading);
        for (int i = 0; i < samples; i++) {
            // Each sample is two events 60 ms apart, so 120 ms per sample, with the looper run
            // after the pair.
            timestamp += 60_000_000L;
            sendSensor(accelerometer, timestamp, 0f, 0f, 9.81f);
            timestamp += 60_000_000L;
            // Phone flat with its top at the given magnetic heading: the horizontal part points to
            // magnetic north in device x and y, the vertical part points down, and the length is
            // about 0.995 times strength. Example: heading 90 and strength 58 give (-29, 0,
            // -49.9), with north to the phone's left.
            sendSensor(magnetometer, timestamp, (float) (-0.5 * strength * Math.sin(heading)),
                    (float) (0.5 * strength * Math.cos(heading)), -0.86f * strength);
            idle();
        }
    }

    // The compass heading is shown against the target azimuth with its cardinal, and the
    // phone vibrates once they match.
    @Before
    public void addSensors() {
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Test
    public void headingMatchingTheTargetVibrates() {
        View tool = openAzimuthTool(startMainAtParis());
        assertEquals("158.09° S", text(tool, R.id.targetText));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // the shown heading is true north, the sensors give magnetic north, the GPS the place
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(paris);
        float declination = new GeomagneticField(48.85f, 2.35f, 0, System.currentTimeMillis()).getDeclination();
        // Subtracting the declination from the wanted true heading gives the magnetic heading to
        // feed, so the screen shows 100°E; that is off target, so there is no vibration.
        feed(40, 100 - declination, 58);
        assertEquals("100°E", text(tool, R.id.currentText));
        assertFalse(shadowOf(vibrator).isVibrating());

        feed(80, 158.09 - declination, 58);
        assertEquals("158°S", text(tool, R.id.currentText));
        // Once the shown heading matches the target, the vibrator has run for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        View compass = tool.findViewById(R.id.compassView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888));
        compass.draw(canvas);
        assertTrue(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription().contains("drawable/compass_rose_bg"));
    }

    // A field out of the expected strength brings up the calibration popup; it goes once the
    // field is back in range.
    @Test
    public void weakFieldAsksForCalibration() {
        AstraMainActivity activity = startMainAtParis();
        openAzimuthTool(activity);
        // Strength 8, far below the 58 used elsewhere, must raise the calibration popup within 61
        // samples; its first child holds the text, and 60 samples at 58 must remove it.
        feed(61, 0, 8);
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag(Util.AstraDialogFragment.class.getName());
        assertEquals(app.getString(R.string.calibration_text), ((TextView) ((ViewGroup) popup.getView()).getChildAt(0)).getText().toString());
        feed(60, 0, 58);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Util.AstraDialogFragment.class.getName()));
    }
}
