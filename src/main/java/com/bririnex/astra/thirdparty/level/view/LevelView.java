package com.bririnex.astra.thirdparty.level.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririnex.astra.thirdparty.level.orientation.Orientation;

/**
 * Bubble level: a round vial with a centre ring, and a bubble moving toward the raised side.
 */
public class LevelView extends View {

    // Tilt in degrees that moves the bubble to the vial edge.
    private static final float MAX_ANGLE = 10f;
    // Bubble radius relative to the vial radius.
    private static final float BUBBLE_RATIO = 0.15f;

    private final Paint vialPaint;
    private final Paint ringPaint;
    private final Paint bubblePaint;
    private final float margin;

    private float pitch;
    private float roll;

    /**
     * Constructor used when inflating from a layout.
     */
    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        margin = 8 * density;

        vialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vialPaint.setStyle(Paint.Style.FILL);
        vialPaint.setColor(Color.rgb(139, 195, 74));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.DKGRAY);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(Color.rgb(255, 253, 208));
    }

    /**
     * Store the new tilt and redraw. The bubble is drawn the same whatever the position.
     * @param orientation Position of the phone.
     * @param pitch Tilt in degrees, positive when the top edge is raised.
     * @param roll Tilt in degrees, positive when the right edge is raised.
     */
    public void onOrientationChanged(Orientation orientation, float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float vialRadius = Math.min(getWidth(), getHeight()) / 2f - margin;
        if (vialRadius <= 0) {
            return;
        }
        float bubbleRadius = vialRadius * BUBBLE_RATIO;
        float freeRadius = vialRadius - bubbleRadius;

        // Offset toward the raised side; screen y grows downward.
        float dx = roll / MAX_ANGLE * freeRadius;
        float dy = -pitch / MAX_ANGLE * freeRadius;

        // Keep the bubble inside the vial.
        float distance = (float) Math.hypot(dx, dy);
        if (distance > freeRadius) {
            dx = dx * freeRadius / distance;
            dy = dy * freeRadius / distance;
        }

        canvas.drawCircle(centerX, centerY, vialRadius, vialPaint);
        // Target ring slightly larger than the bubble, so it stays visible when centred.
        canvas.drawCircle(centerX, centerY, bubbleRadius + ringPaint.getStrokeWidth(), ringPaint);
        canvas.drawCircle(centerX + dx, centerY + dy, bubbleRadius, bubblePaint);
    }
}
