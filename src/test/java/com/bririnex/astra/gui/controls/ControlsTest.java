package com.bririnex.astra.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The step screens' drawing views, drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour of the first opaque pixel, or 0 when there is none. */
    private static int shapeColor(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    return bitmap.getPixel(x, y);
                }
            }
        }
        return 0;
    }

    /** The colour of the shape in the first frame of an animation. */
    private int firstFrameColor(int arrayId) {
        TypedArray frames = app.getResources().obtainTypedArray(arrayId);
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), frames.getResourceId(0, 0));
        frames.recycle();
        return shapeColor(frame);
    }

    /** Draws until the animation's timer has shown its first frame. */
    private static int colorOnceShown(AnimationView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            int color = shapeColor(draw(view));
            if (color != 0) {
                return color;
            }
            Thread.sleep(10);
        }
        return 0;
    }

    // An animation view is drawn empty before its animation starts; two views each show their
    // own frames, also after another one has left the screen.
    @Test
    public void animationViewsShowTheirOwnFrames() throws Exception {
        assertEquals(0, shapeColor(draw(new AnimationView(app))));

        AnimationView level = new AnimationView(app);
        AnimationView azimuth = new AnimationView(app);
        AnimationView gone = new AnimationView(app);
        for (AnimationView view : new AnimationView[] {level, azimuth, gone}) {
            view.setFps(100_000); // holds the first frame
        }
        level.startAnimationWithResId(R.array.level_anim);
        azimuth.startAnimationWithResId(R.array.azimuth_anim);
        gone.startAnimationWithResId(R.array.inclination_anim);
        gone.onDetachedFromWindow();

        assertEquals(firstFrameColor(R.array.level_anim), colorOnceShown(level));
        assertEquals(firstFrameColor(R.array.azimuth_anim), colorOnceShown(azimuth));
    }

    // The elevation view writes its angle with a degree sign, angles above 90 as their supplement.
    @Test
    public void elevationViewShowsDegrees() {
        ElevationView elevation = new ElevationView(app);
        TextView info = new TextView(app);
        elevation.setInfoText(info);
        elevation.SetRotation(120);
        draw(elevation);
        assertEquals("60.00\u00b0 ", info.getText().toString());
    }
}
