/*
 * Draws a compass rose bitmap, rotated so that it turns against the azimuth set by the caller.
 * initCompassView picks a target size from the screen density, decodes the drawable once and keeps
 * the scaled copy. onDraw rotates the canvas by the negative azimuth around the bitmap's centre
 * and draws it with its top edge one density-independent pixel below the view's top. setAzimuth
 * only stores the angle, so the caller must invalidate the view to see the new heading.
 */
package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.utils.Util;
import com.bririnex.astrabl.entities.Satellite;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.ScalingUtilities;

import java.util.List;

public class CompassView extends View {
    /**
     * Scaled rose image. It stays null in edit mode, where onDraw returns before using it.
     */
    Bitmap fBitmap;
    Paint POIsPaint;
    private float fAzimuth;
    float fPitch = 0, fRoll = 0;

    public CompassView(Context context) {
        super(context);
        initCompassView();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCompassView();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCompassView();
    }

    protected void initCompassView() {
        if (isInEditMode())
            return;

        setFocusable(true);
        POIsPaint = new Paint();

        Bitmap unscaledBitmap;

        Configuration config = getResources().getConfiguration();

        // Every branch below assigns both sizes, so these starting values are always replaced. For
        // example, a 320 dpi screen gets 559 and a density below medium falls to 350.
        int destWidth = 1000;
        int destHeight = 1159;
        if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            destWidth = 240;
            destHeight = 240;
        } else if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            destWidth = 559;
            destHeight = 559;
        } else if (getContext().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH
                && getContext().getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXHIGH) {
            destWidth = 730;
            destHeight = 730;
        } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH
                && config.screenHeightDp == 568 && Util.hasNavBar(getResources())) {
            destWidth = 755;
            destHeight = 755;
        } else if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            destWidth = 839;
            destHeight = 839;
        } else if (getContext().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH
                && getContext().getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            destWidth = 1000;
            destHeight = 1000;
        } else if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            destWidth = 1159;
            destHeight = 1159;
        } else {
            destWidth = 350;
            destHeight = 350;
        }

        // The image is decoded near the target size, then scaled exactly with the FIT logic. The
        // decoded copy is recycled so that only the scaled bitmap is kept.
        unscaledBitmap = ScalingUtilities.decodeResource(getContext().getResources(),
                R.drawable.compass_rose_bg, destWidth, destHeight, ScalingUtilities.ScalingLogic.FIT);

        fBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, destWidth, destHeight,
                ScalingUtilities.ScalingLogic.FIT);
        unscaledBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int panelCenterX = getMeasuredWidth() / 2;

            // Top offset of one density-independent pixel.
            int y = (int) (1 * getContext().getResources().getDisplayMetrics().density);
            if (isInEditMode()) {
                return;
            }
            canvas.save();
            // The pivot is the bitmap's centre. With a density of 3.0, y is 3, so a 839-pixel rose
            // pivots at 3 + 419 = 422. The rotation is negative so that the rose turns against the
            // heading.
            canvas.rotate(-fAzimuth, panelCenterX, y + fBitmap.getHeight() / 2);
            canvas.drawBitmap(fBitmap, panelCenterX - fBitmap.getWidth() / 2, y, POIsPaint);
            // Restoring the canvas undoes the rotation, so other drawing on the canvas is not
            // turned.
            canvas.restore();
        } catch (Exception ex) {
            // Any drawing error is logged and the frame is simply left undrawn.
            Log.e(ex.getMessage());
        }
    }

    /**
     * The list is not read. The call only schedules a redraw.
     */
    public void setSatellites(List<Satellite> satellites) {
        invalidate();
    }

    public void setCurrentDistance(double distance) {
    }

    /**
     * Only stores the angle in degrees. The view is not redrawn until invalidate is called.
     */
    public void setAzimuth(float fAzimuth) {
        this.fAzimuth = fAzimuth;
    }

    public float getAzimuth() {
        return fAzimuth;
    }

    public float getPitch() {
        return fPitch;
    }

    public void setPitch(float pitch) {
        fPitch = pitch;
    }

    public float getRoll() {
        return fRoll;
    }

    public void setRoll(float roll) {
        fRoll = roll;
    }
}
