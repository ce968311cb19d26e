package com.bririnex.astra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cyrotor.installationparabole.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    // Rule: e-mail check accepts a plain address and rejects malformed ones and null.
    @Test
    public void validatesEmail() {
        assertTrue(Util.isEmailValid("jean.dupont@example.fr"));
        assertFalse(Util.isEmailValid("jean.dupont@"));
        assertFalse(Util.isEmailValid("jean.dupont.example.fr"));
        assertFalse(Util.isEmailValid(null));
    }

    // Rule: typed coordinates accept either decimal mark; an empty text is refused.
    @Test
    public void parsesEitherDecimalMark() {
        assertEquals(45.5, Util.parseDouble("45,5"), 0);
        assertEquals(45.5, Util.parseDouble("45.5"), 0);
        assertThrows(NumberFormatException.class, () -> Util.parseDouble(""));
    }

    // Rule: bearings map to 45° sectors centred on the eight directions (N from 337.5 to 22.5).
    @Test
    public void cardinalAtSectorEdges() {
        assertEquals("N", Util.getCardinal(22));
        assertEquals("NE", Util.getCardinal(22.5));
        assertEquals("E", Util.getCardinal(67.5));
        assertEquals("S", Util.getCardinal(157.5));
        assertEquals("NW", Util.getCardinal(292.5));
        assertEquals("NW", Util.getCardinal(337));
        assertEquals("N", Util.getCardinal(338));
        assertEquals("N", Util.getCardinal(-10));
    }

    // Rule: range bounds are inclusive and may come in either order.
    @Test
    public void rangeInEitherOrder() {
        assertTrue(Util.IsInRange(-90f, 90, 90f));
        assertTrue(Util.IsInRange(90f, -90, -90f));
        assertFalse(Util.IsInRange(-90f, 90, 90.5f));
        assertFalse(Util.IsInRange(90f, -90, -90.5f));
    }

    // Rule: a location needs latitude within ±90 and longitude within ±180, bounds included.
    @Test
    public void locationBounds() {
        assertTrue(Util.isValidLocation(90, 180));
        assertTrue(Util.isValidLocation(-90, -180));
        assertFalse(Util.isValidLocation(90.01, 0));
        assertFalse(Util.isValidLocation(0, -180.01));
    }

    // Rule: the age goes up on the birthday itself, not before; a future date throws.
    @Test
    public void ageByDate() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -28); // 28 years keep a 29 February valid
        assertEquals(28, Util.calculateAgeByDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));

        date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.YEAR, -28);
        assertEquals(27, Util.calculateAgeByDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertThrows(IllegalArgumentException.class, () -> Util.calculateAgeByDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH)));
    }

    // Rule: the compass needs calibration when the field strength is below 25 or above 200.
    @Test
    public void calibrationOutsideFieldRange() {
        assertTrue(Util.orientationNeedsCalibration(3, 4, 0));
        assertTrue(Util.orientationNeedsCalibration(0, 0, 24.9f));
        assertFalse(Util.orientationNeedsCalibration(15, 20, 0));
        assertFalse(Util.orientationNeedsCalibration(0, 0, 200));
        assertTrue(Util.orientationNeedsCalibration(0, 120, 160.1f));
    }

    // A bitmap encoded to base64 decodes to a bitmap of the same size.
    @Test
    public void bitmapBase64RoundTrip() {
        Bitmap bitmap = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);

        Bitmap decoded = Util.decodeBase64ToBitmap(Util.encodeBitmapToBase64(bitmap));

        assertEquals(40, decoded.getWidth());
        assertEquals(25, decoded.getHeight());
    }

    // The results image writes the angles with their degree signs: the first row ends where
    // "158.09°" does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultsImageShowsAnglesInDegrees() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap image = CreatePDFImageForResults.createImage(context, 158.09, 31.62, -6.6);
        Paint paint = new Paint();
        paint.setTextSize(14);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.FONT_BOLD)));
        int right = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 340; y < 365; y++) {
                if (Color.alpha(image.getPixel(x, y)) != 0) {
                    right = x;
                }
            }
        }
        assertEquals(240 + paint.measureText("158.09\u00b0"), right, 2);
    }

    // Rule: the navigation bar check reads the framework's flag, off in its default config.
    @Test
    public void hasNavBarReadsTheFrameworkFlag() {
        assertFalse(Util.hasNavBar(RuntimeEnvironment.getApplication().getResources()));
    }
}
