/*
 * Renders the AR screen's views into real bitmaps and checks colours at chosen pixels. It covers
 * the info popup and its close button, the ruler marks for set angles, and how the arrow, the
 * sight and the green and red indicator marks react as simulated sensors turn the phone. point
 * builds the phone's axes for a pose and feeds matching accelerometer and magnetometer readings.
 * draw then renders a view, and has, same and centroid search that bitmap for a colour within a
 * small tolerance. point shares the accelerometer, magnetometer and timestamp fields across calls,
 * so the guiding test adds both sensors before starting the screen and calling point.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.controls.RulerView;
import com.bririnex.astra.gui.fm.ARInfoDialogFragment;
import com.bririnex.astrabl.entities.Satellite;
import com.cyrotor.installationparabole.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Draws the views for real, to see where the arrow, the sight and the ruler marks are. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARViewTest extends AppTestCase {

    private static final int ARROW = Color.rgb(255, 213, 79);
    private static final int SIGHT = Color.rgb(46, 160, 67);

    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Sensor event time in nanoseconds, advanced 20 ms per sample by point and never reset within
     * a test, so successive poses keep increasing timestamps.
     */
    private long timestamp;

    // Next opens the AR screen with its info popup, which its button closes.
    @Test
    public void opensWithItsInfoPopup() {
        AstraMainActivity activity = startMainAtParis();
        // The popup is found by the tag of its class name; if the lookup returns null, the next
        // line fails with a NullPointerException rather than an assertion.
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ARInfoDialogFragment.class.getName());
        assertTrue(popup.getDialog().isShowing());
        click(popup.getView().findViewById(R.id.popupYesBtn));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ARInfoDialogFragment.class.getName()));
    }

    // Recreated by the system, the app keeps no info popup that its button cannot close.
    @Test
    public void recreatedInfoPopupsStillClose() {
        startMainAtParis();
        // recreate destroys and rebuilds the activity as the system would, so the fragments
        // inspected below are the ones restored from saved state.
        mainController.recreate();
        idle();
        FragmentManager fragments = mainController.get().getSupportFragmentManager();
        // Every ARInfoDialogFragment present gets its button clicked; the final lookup then proves
        // none is left that the button failed to dismiss.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof ARInfoDialogFragment) {
                click(fragment.getView().findViewById(R.id.popupYesBtn));
            }
        }
        assertNull(fragments.findFragmentByTag(ARInfoDialogFragment.class.getName()));
    }

    // The ruler's marks sit on their degrees, for an odd azimuth and inclination too: the long
    // marks of 20 and 30 one degree before the centre.
    @Test
    public void rulerMarksSitOnTheirDegrees() {
        RulerView ruler = shown(startMainAtParis()).getView().findViewById(R.id.rulerView);
        // Azimuth 21 and inclination 31 put the 20 and 30 marks one degree off centre.
        ruler.setParameters(21, 31, new ArrayList<Satellite>());
        Bitmap marks = draw(ruler);
        int x = marks.getWidth() / 2;
        int y = marks.getHeight() / 2;
        // Horizontal marks are sampled on the row 60 px above the bottom, vertical ones on the
        // column 12 px from the right; windows 4 to 6 px on each side of centre tell which side
        // the white mark fell on.
        int row = marks.getHeight() - 60;
        int column = marks.getWidth() - 12;
        assertTrue(has(marks, Color.WHITE, x - 6, x - 4, row, row + 1));
        assertFalse(has(marks, Color.WHITE, x + 4, x + 6, row, row + 1));
        assertTrue(has(marks, Color.WHITE, column, column + 1, y - 9, y - 7));
        assertFalse(has(marks, Color.WHITE, column, column + 1, y + 7, y + 9));
    }

    // The arrow turns toward the satellite while it is out of view, the sight shows when the
    // phone points at it, and the green ruler marks move onto the red ones.
    @Test
    public void guidesThePhoneToTheSatellite() {
        // Both sensors must exist before the screen starts, and point reads these fields.
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        View screen = shown(startMainAtParis()).getView();
        Satellite astra = installation().getSelectedSatellites().get(0);

        // Facing 90 degrees left of the satellite at its elevation puts it to the right, so the
        // arrow's centroid must be over 10 px right of centre and within 5 px of the middle row,
        // with no sight drawn.
        point(astra.getAzimuth() - 90, astra.getElevation());
        Bitmap pois = draw(screen.findViewById(R.id.poisView));
        int[] arrow = centroid(pois, ARROW);
        assertTrue(arrow[0] > pois.getWidth() / 2 + 10);
        assertTrue(Math.abs(arrow[1] - pois.getHeight() / 2) < 5);
        assertFalse(has(pois, SIGHT, 0, pois.getWidth(), 0, pois.getHeight()));
        Bitmap green = draw(screen.findViewById(R.id.greenIndicatorView));
        // Row reused below for both indicators; while the satellite is out of view the green mark
        // is expected in the last two columns.
        int mark = green.getHeight() - 57;
        assertTrue(has(green, Color.GREEN, green.getWidth() - 2, green.getWidth(), mark, mark + 1));

        // Pointing straight at the satellite removes the arrow and draws the sight at the centre
        // and 54 px to its right; the green marks must then fall within 6 px horizontally and 17
        // px vertically of the red ones.
        point(astra.getAzimuth(), astra.getElevation());
        pois = draw(screen.findViewById(R.id.poisView));
        int x = pois.getWidth() / 2;
        int y = pois.getHeight() / 2;
        assertFalse(has(pois, ARROW, 0, pois.getWidth(), 0, pois.getHeight()));
        assertTrue(same(pois.getPixel(x + 54, y), SIGHT));
        assertTrue(same(pois.getPixel(x, y), SIGHT));
        green = draw(screen.findViewById(R.id.greenIndicatorView));
        Bitmap red = draw(screen.findViewById(R.id.redIndicatorView));
        assertTrue(has(red, Color.RED, x - 1, x + 1, mark, mark + 1));
        assertTrue(has(green, Color.GREEN, x - 6, x + 6, mark, mark + 1));
        assertTrue(has(red, Color.RED, red.getWidth() - 5, red.getWidth(), y - 1, y + 1));
        assertTrue(has(green, Color.GREEN, green.getWidth() - 5, green.getWidth(), y - 17, y + 17));
    }

    /** Feeds the sensors of a phone held upright, its camera toward the true azimuth and elevation. */
    private void point(double azimuth, double elevation) {
        // Builds the phone's axes in east, north, up coordinates: z opposite the camera's view, y
        // the screen's up, x their cross product. Example: azimuth 0 and elevation 0 give z = (0,
        // -1, 0), y = (0, 0, 1), x = (1, 0, 0), an upright phone with its camera toward north.
        double a = Math.toRadians(azimuth);
        double e = Math.toRadians(elevation);
        double[] y = {-Math.sin(a) * Math.sin(e), -Math.cos(a) * Math.sin(e), Math.cos(e)};
        double[] z = {-Math.sin(a) * Math.cos(e), -Math.cos(a) * Math.cos(e), -Math.sin(e)};
        double[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
        // Turning the horizontal part by the declination at the Paris position set by
        // startMainAtParis makes the requested azimuth a true one; the -42 vertical part points
        // down.
        double d = Math.toRadians(new GeomagneticField(48.85f, 2.35f, 0, System.currentTimeMillis()).getDeclination());
        double[] field = {20 * Math.sin(d), 20 * Math.cos(d), -42};
        // One hundred identical samples 20 ms apart, with the looper run after each, so the screen
        // is drawn from a long run of this pose rather than one reading.
        for (int i = 0; i < 100; i++) {
            timestamp += 20_000_000L;
            // A phone at rest reads gravity as +9.81 along world up, so each device axis gets 9.81
            // times its up component; the field is projected onto x, y and z the same way.
            sendSensor(accelerometer, timestamp, (float) (9.81 * x[2]), (float) (9.81 * y[2]), (float) (9.81 * z[2]));
            sendSensor(magnetometer, timestamp, (float) dot(field, x), (float) dot(field, y), (float) dot(field, z));
            idle();
        }
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; a view of zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean has(Bitmap bitmap, int color, int left, int right, int top, int bottom) {
        // Half-open window, columns left to right-1 and rows top to bottom-1; it stops at the
        // first match and throws on coordinates outside the bitmap.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (same(bitmap.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The colour of the art, drawn opaque or with the views' partial alpha. */
    private static boolean same(int pixel, int color) {
        // Alpha must exceed 128 and each colour channel differ by at most 3: for ARROW, (253, 211,
        // 81) at alpha 200 matches, but the exact colour at alpha 100 does not.
        return Color.alpha(pixel) > 128 && Math.abs(Color.red(pixel) - Color.red(color)) < 4
                && Math.abs(Color.green(pixel) - Color.green(color)) < 4 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 4;
    }

    private static int[] centroid(Bitmap bitmap, int color) {
        // Integer mean of the matching pixels' coordinates; with no match, count stays 0 and the
        // long division throws ArithmeticException, so the colour must be present.
        long sumX = 0, sumY = 0, count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (same(bitmap.getPixel(x, y), color)) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        return new int[] {(int) (sumX / count), (int) (sumY / count)};
    }
}
