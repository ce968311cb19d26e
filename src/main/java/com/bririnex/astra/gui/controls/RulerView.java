/*
 * Draws a horizontal degree scale centred on the rounded azimuth and a vertical one at the right
 * edge centred on the rounded inclination, both on top of what the base view draws. Each pass lets
 * the base class draw first, then walks 361 one-degree steps around the centre value. It draws a
 * tick on every even degree and a taller, labelled tick on every multiple of ten. All offsets are
 * multiplied by fdensity, so they are in density-independent units.
 */
package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class RulerView extends RulerBaseView
{
    public RulerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public void Init()
    {
        super.Init();
    }

    @Override
    protected void processHorizontalRuler(Canvas canvas, int fBottom, int fRight, int fMiddle)
    {
        super.processHorizontalRuler(canvas, fBottom, fRight, fMiddle);
        int integerAzimuth = Math.round(fAzimuth);

        // For an odd azimuth the window shifts by one, so i always equals integerAzimuth + number
        // + additional and even values of number fall on even degrees. For example, azimuth 37
        // starts at i = -142 with number -180, and degree 40 has number 2 and is drawn 3 steps
        // right of centre.
        int additional = integerAzimuth % 2 != 0 ? 1 : 0;
        int number = -(360 / 2);

        for (int i = integerAzimuth - (360 / 2) + additional; i <= integerAzimuth + (360 / 2) + additional; i++)
        {
            int j = i;
            // Java's % keeps the sign, so negative multiples of ten such as -10 also count as
            // bold.
            boolean isBoldLine = (j % 10 == 0);
            int centerDiff = 8;

            if (isBoldLine)
            {
                centerDiff = 0;
                // Labels wrap into 0..360: -20 shows as 340 and 380 as 20, while 360 itself is
                // printed unchanged.
                if (i < 0)
                    j += 360;
                if (j > 360)
                    j -= 360;

            }

            // centerDiff moves only the top edge, so plain ticks run from 57 dp to 50 dp above the
            // bottom and bold ones from 65 dp.
            if (number % 2 == 0 || isBoldLine)
                canvas.drawRect(fMiddle - HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * number * fdensity +
                        HOR_STEP_WIDTH * additional * fdensity, fBottom - 50 * fdensity - 15 * fdensity + centerDiff * fdensity,
                        fMiddle + HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * number * fdensity +
                                HOR_STEP_WIDTH * additional * fdensity, fBottom - 50 * fdensity, fPaint);

            if (isBoldLine)
            {
                // Shifts the label left by about half its width: 7 dp for three digits, 2 dp for a
                // lone 0, 5 dp otherwise.
                float centerOffset = 5;
                if (j >= 100)
                    centerOffset = 7;
                else if (j == 0)
                    centerOffset = 2;

                canvas.drawText(String.valueOf(j), fMiddle - centerOffset * fdensity + number * HOR_STEP_WIDTH * fdensity +
                        HOR_STEP_WIDTH * additional * fdensity, fBottom - 55 * fdensity - 15 * fdensity, fTextPaint);
            }


            number++;
        }
    }

    protected void processVerticalRuler(Canvas canvas, int fBottom, int fRight, int fMiddle)
    {
        super.processVerticalRuler(canvas, fBottom, fRight, fMiddle);
        int integerInclination = Math.round(fInclination);

        int additional = integerInclination % 2 != 0 ? 1 : 0;
        int number = -(360 / 2);

        for (int i = integerInclination - (360 / 2) + additional; i <= integerInclination + (360 / 2) + additional; i++)
        {
            int j = i;
            boolean isBoldLine = (j % 10 == 0);
            int centerDiff = 8;

            if (isBoldLine)
            {
                centerDiff = 0;
            }

            // Tick width is 15 - centerDiff dp, so plain ticks are 7 dp wide, bold ones 15 dp, and
            // both end at fRight.
            if (number % 2 == 0 || isBoldLine)
                if (fMiddle + VERT_STEP_HEIGHT * number * fdensity +
                        VERT_STEP_HEIGHT * additional * fdensity < fBottom - 90 * fdensity) // Skip marks too close to the bottom
                    canvas.drawRect(fRight - (15 - centerDiff) * fdensity,
                            fMiddle - VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * number * fdensity +
                                    VERT_STEP_HEIGHT * additional * fdensity,
                            fRight, fMiddle + VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * number * fdensity +
                                    VERT_STEP_HEIGHT * additional * fdensity, fPaint);

            if (isBoldLine)
            {
                if (fMiddle + VERT_STEP_HEIGHT * number * fdensity + VERT_STEP_HEIGHT * additional * fdensity <
                        fBottom - 90 * fdensity)
                {
                    // Folds labels of 180 and above down by 180, so 190 reads 10, while values
                    // below zero are printed unchanged.
                    if (j >= 180)
                        j -= 180;

                    canvas.drawText(String.valueOf(j), fRight - 25 * fdensity - 15 * fdensity,
                            fMiddle + VERT_STEP_HEIGHT * number * fdensity + VERT_STEP_HEIGHT * additional * fdensity +
                                    3 * fdensity, fTextPaint);
                }
            }

            number++;
        }

    }
}
