package com.bririnex.phonetools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Class with helper methods to decode and scale bitmaps to a wanted size.
 */
public class ScalingUtilities {

    /**
     * How a bitmap is fitted into the destination size.
     */
    public enum ScalingLogic {
        /** Scale to fit inside the destination box, keeping the aspect ratio. */
        FIT
    }

    /**
     * Decode a drawable resource at about the wanted size. The bitmap is subsampled by a power of
     * two, but never below the size needed to fill the destination box.
     * @param res The resources holding the drawable.
     * @param resId The drawable resource id.
     * @param dstWidth Wanted width in pixels, above 0.
     * @param dstHeight Wanted height in pixels, above 0.
     * @param scalingLogic How the bitmap will be fitted.
     * @return The decoded bitmap, or null if the resource cannot be decoded.
     * @throws IllegalArgumentException if a destination size is not above 0.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight,
                                        ScalingLogic scalingLogic) {
        checkSize(dstWidth, dstHeight);

        // Read only the bounds first.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Then decode with a sample size fitting the wanted size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Create a new bitmap scaled to fit the destination size. The source is left untouched, so the
     * caller may recycle it.
     * @param unscaledBitmap The source bitmap.
     * @param dstWidth Wanted width in pixels, above 0.
     * @param dstHeight Wanted height in pixels, above 0.
     * @param scalingLogic How the bitmap is fitted.
     * @return A new scaled bitmap.
     * @throws IllegalArgumentException if a destination size is not above 0.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        checkSize(dstWidth, dstHeight);

        Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);

        // Draw the source into a new bitmap of the fitted size.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Decode a drawable resource and scale it to fit the destination size.
     * @param res The resources holding the drawable.
     * @param resId The drawable resource id.
     * @param dstWidth Wanted width in pixels, above 0.
     * @param dstHeight Wanted height in pixels, above 0.
     * @param scalingLogic How the bitmap is fitted.
     * @return The scaled bitmap.
     * @throws IllegalArgumentException if a destination size is not above 0.
     */
    public static Bitmap decodeAndScaleResource(Resources res, int resId, int dstWidth, int dstHeight,
                                                ScalingLogic scalingLogic) {
        Bitmap unscaledBitmap = decodeResource(res, resId, dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
        unscaledBitmap.recycle();
        return scaledBitmap;
    }

    // Sizes of 0 (e.g. before layout) would give an endless sample loop or an empty bitmap.
    private static void checkSize(int dstWidth, int dstHeight) {
        if (dstWidth <= 0 || dstHeight <= 0) {
            throw new IllegalArgumentException("Invalid destination size " + dstWidth + "x" + dstHeight);
        }
    }

    // Largest power of two that keeps the limiting side at least the wanted size.
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                           ScalingLogic scalingLogic) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1;
        }

        // For FIT the side that is relatively larger limits the scale.
        int srcSide;
        int dstSide;
        if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
            srcSide = srcWidth;
            dstSide = dstWidth;
        } else {
            srcSide = srcHeight;
            dstSide = dstHeight;
        }

        int sampleSize = 1;
        while (srcSide / (sampleSize * 2) >= dstSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    // Rectangle of the source fitted into the destination box, keeping the aspect ratio.
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;

        if (srcAspect > dstAspect) {
            // Wider than the box: full width.
            return new Rect(0, 0, dstWidth, Math.max(1, Math.round(dstWidth / srcAspect)));
        } else {
            // Taller than the box: full height.
            return new Rect(0, 0, Math.max(1, Math.round(dstHeight * srcAspect)), dstHeight);
        }
    }
}
