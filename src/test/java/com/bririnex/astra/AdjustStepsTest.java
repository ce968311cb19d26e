/*
 * Walks the adjustment screens after the AR screen with the right button and checks each one. It
 * covers the level tips' delayed second text, the level's bubble and wake lock, and the info
 * screens' computed elevation, polarization and animation frames. next navigates by counted clicks
 * from whatever screen is shown. drawn records a view's draw calls on Robolectric's legacy canvas
 * shadow, so the tests read circle centres and drawable names rather than pixels.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;

import com.bririnex.astra.gui.AstraMainActivity;
import com.cyrotor.installationparabole.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPowerManager;

public class AdjustStepsTest extends AppTestCase {

    /** Goes from the AR screen to the step that many right buttons further. */
    private static View next(AstraMainActivity activity, int steps) {
        // Counts are relative to the screen shown, so in the info test the calls 3, 1 and 2 reach
        // the third, fourth and sixth screens after the AR one.
        for (int i = 0; i < steps; i++) {
            click(shown(activity).getView().findViewById(R.id.rightBtn));
        }
        return shown(activity).getView();
    }

    private static ShadowLegacyCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    // The level tips' animation runs to its end, then the second text fades in.
    @Test
    public void levelTipsShowTheSecondTextAfterTheAnimation() throws Exception {
        View screen = next(startMainAtParis(), 1);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ialtTxt2).getVisibility());
        waitAndIdle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ialtTxt2).getVisibility());
    }

    // The bubble goes to the raised side as the accelerometer reports; the screen keeps a
    // wake lock while shown.
    @Test
    public void levelBubbleFollowsTheAccelerometer() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        AstraMainActivity activity = startMainAtParis();
        View level = next(activity, 2).findViewById(R.id.levelView);
        // The latest wake lock created is taken as the level screen's; it must be held while the
        // screen is shown and released once next leaves it.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(level.isShown());
        assertTrue(wakeLock.isHeld());

        // An x of +1 with z near gravity tilts the phone, and the bubble must sit over 10 px right
        // of centre; -1 must move it as far to the left.
        sendSensor(accelerometer, 1, 1f, 0f, 9.75f);
        assertTrue(bubbleX(level) > level.getWidth() / 2f + 10);
        sendSensor(accelerometer, 2, -1f, 0f, 9.75f);
        assertTrue(bubbleX(level) < level.getWidth() / 2f - 10);

        next(activity, 1);
        assertFalse(wakeLock.isHeld());
    }

    private static float bubbleX(View level) {
        ShadowLegacyCanvas canvas = drawn(level);
        // The last circle drawn is taken as the bubble, so its centre x is the value compared.
        return canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1).centerX;
    }

    // The info screens show the computed elevation and polarization, and run
    // their animations.
    @Test
    public void infoScreensShowTheComputedValues() throws Exception {
        AstraMainActivity activity = startMainAtParis();
        View elevation = next(activity, 3);
        assertEquals("31.64°", text(elevation, R.id.adjElevInfoNumberTxt));
        String html = shadowOf((WebView) elevation.findViewById(R.id.adjElevInfoTx)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(app.getString(R.string.adjust_elevation_info_text)));

        View azimuth = next(activity, 1);
        // 50 ms of real time lets the animation reach a frame whose drawable name is then checked.
        waitAndIdle(50);
        assertTrue(drawn(azimuth.findViewById(R.id.adjAzimInfoImg)).getDescription().contains("drawable/azimuth_anim_"));

        View inclination = next(activity, 2);
        assertEquals("-6.60°", text(inclination, R.id.adjInclNumberTxt));
        waitAndIdle(50);
        assertTrue(drawn(inclination.findViewById(R.id.adjInclInfoImg)).getDescription().contains("drawable/inclination_anim_"));
    }
}
