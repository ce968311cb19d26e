/*
 * Draws an elevation gauge image, rotated by the angle given to SetRotation, and writes that angle
 * into a separate TextView supplied by the caller. initElevationView decodes and scales the image
 * once, at construction. onDraw then updates the text, rotates the canvas around the view's
 * centre, adding 90° in landscape, and draws the image centred. The current and target elevation
 * strings are only stored and returned to callers. SetRotation and setIsLandscape do not trigger a
 * redraw, so the caller must invalidate the view.
 */
package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.ScalingUtilities;

public class ElevationView extends View {
    private TextView infoText;

    private Bitmap fBitmap;
    private float fRotation;
    private String currentElevation;
    private String targetElevation;
    private int elevationImageId = R.drawable.elevation;
    private Boolean isLandscape;

    public ElevationView(Context context) {
        super(context);
        // initElevationView does not read isLandscape, so setting it afterwards is harmless.
        // onDraw needs it non-null, because unboxing a null Boolean there throws.
        initElevationView();
        isLandscape = false;
    }

    public ElevationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initElevationView();
        isLandscape = false;
    }

    public ElevationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initElevationView();
        isLandscape = false;
    }

    protected void initElevationView() {
        if (isInEditMode())
            return;

        try {
            Bitmap unscaledBitmap;
            int destWidth;
            int destHeight;
            // Only XHIGH screens get the 640-pixel image; every other density uses 435. If
            // decoding fails, the error is logged and fBitmap stays null.
            if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                destWidth = 640;
                destHeight = 640;
            } else {
                destWidth = 435;
                destHeight = 435;
            }

            unscaledBitmap = ScalingUtilities.decodeResource(getContext().getResources(),
                    elevationImageId, destWidth, destHeight, ScalingUtilities.ScalingLogic.FIT);
            fBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, destWidth, destHeight,
                    ScalingUtilities.ScalingLogic.FIT);
            unscaledBitmap.recycle();
        } catch (Exception e) {
            Log.d("Error initElevationView. " + e.getMessage());
        }
    }


    public TextView getInfoText() {
        return infoText;
    }

    public void setInfoText(TextView infoText) {
        this.infoText = infoText;
    }

    public String getCurrentElevation() {
        return currentElevation;
    }

    public void setTargetElevation(String targetElevation) {
        this.targetElevation = targetElevation;
    }

    public String getTargetElevation() {
        return targetElevation;
    }

    public void setCurrentElevation(String currentElevation) {
        this.currentElevation = currentElevation;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        int panelCenterX;
        int panelCenterY;

        int canvasHeight = this.getMeasuredHeight();
        int canvasWidth = this.getMeasuredWidth();
        panelCenterX = canvasWidth / 2;
        panelCenterY = canvasHeight / 2;
        Point centerCanvas = new Point(panelCenterX, panelCenterY);

        canvas.save();
        // setInfoText must have been called before the first draw, because the text is written on
        // every draw without a null check.
        Paint paint = new Paint();
        //Set text for angle change
        if (fRotation > 90) {
            // Angles above 90° are shown as their supplement, so a rotation of 120 shows "60.00°".
            // The pattern uses two decimals with grouping separators.
            infoText.setText(String.format("%1$,.2f", 180 - fRotation) + "\u00b0 ");
        } else {
            infoText.setText(String.format("%1$,.2f", fRotation) + "\u00b0 ");
        }

        int landscape = 0;
        if (isLandscape) {
            landscape = 90;
        }
        // In landscape the image is turned a further 90°, so a rotation of 30 draws at 120° around
        // the centre.
        canvas.rotate(fRotation + landscape, centerCanvas.x, centerCanvas.y);

        // The image is centred on the view regardless of its own size, and restoring the canvas
        // undoes the rotation.
        canvas.drawBitmap(fBitmap, panelCenterX - fBitmap.getWidth() / 2, panelCenterY - fBitmap.getHeight() / 2, paint);
        canvas.restore();
    }

    /**
     * Only stores the angle in degrees. Both the text and the drawing change on the next draw.
     */
    public void SetRotation(float rotation) {
        fRotation = rotation;
    }

    public int getElevationImageId() {
        return elevationImageId;
    }

    /**
     * The id is read only by initElevationView, which the constructors run, so a new id does not
     * change the bitmap already decoded.
     */
    public void setElevationImageId(int elevationImageId) {
        this.elevationImageId = elevationImageId;
    }

    public Boolean getIsLandscape() {
        return isLandscape;
    }

    public void setIsLandscape(Boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

}
