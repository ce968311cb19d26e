/*
 * Draws azimuth, elevation and polarization values onto a fixed-size bitmap, and writes a bitmap
 * to disk as a PNG. createImage returns the bitmap, or null when any exception is caught.
 * saveCanvasToDevice takes such a bitmap and reports success as a boolean.
 */
package com.bririnex.astra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import com.cyrotor.installationparabole.R;
import com.bririnex.phonetools.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CreatePDFImageForResults {

	/**
	 * Vertical step in pixels between the three text baselines at 360, 447 and 534.
	 */
	private static final int kDeltaBottomY = 87;

	/**
	 * Each value gets two decimals, the default locale's grouping separator and a degree sign, so
	 * 1234.5 becomes "1,234.50°" in an English locale. All three strings start at x = 1000 / 2 -
	 * 260 = 240 in a 1000 by 621 bitmap. Any exception, such as a missing font asset, is logged
	 * and null is returned.
	 */
	public static Bitmap createImage(Context context, double theAzimuth, double theElevation,
			double thePolarization) {

		try {
			// Wide enough for the centred column, and one row step below the last row.
			Bitmap mutableBitmap = Bitmap.createBitmap(1000, 534 + kDeltaBottomY,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mutableBitmap);
			Paint paintOfText = new Paint();

			// azimuth
			String azimuthValue = String.format("%1$,.2f\u00b0",
					theAzimuth);
			// elevation
			String elevationValue = String.format("%1$,.2f\u00b0",
					theElevation);
			// polarisation
			String polarizationValue = String.format("%1$,.2f\u00b0",
					thePolarization);

			preparePaintInstance(
					Color.parseColor(context.getString(R.color.new_color_dark_blue)),
					paintOfText, 14, context);
			Rect bounds = new Rect();
			// azimuth
			paintOfText.getTextBounds(azimuthValue, 0,
					azimuthValue.length(), bounds);

			int middleX = mutableBitmap.getWidth() / 2;
			float x = middleX - 260;

			canvas.drawText(azimuthValue, x, 360,
					paintOfText);

			// elevation
			paintOfText.getTextBounds(elevationValue, 0,
					elevationValue.length(), bounds);
			canvas.drawText(elevationValue, x, 447,
					paintOfText);

			// Polarization
			paintOfText.getTextBounds(polarizationValue, 0,
					polarizationValue.length(), bounds);
			canvas.drawText(polarizationValue, x, 534,
					paintOfText);

			return mutableBitmap;

		} catch (Exception e) {
			Log.e("Exception in Util.createImageForAngleGire");
		}

		return null;
	}

	/**
	 * Sets the colour, text size, bold font and left alignment. The font is loaded from assets by
	 * the path in a string resource, and left alignment makes the x passed to drawText the start
	 * of each string.
	 */
	private static void preparePaintInstance(int color, Paint paint,
			int textSize, Context context) {
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
				context.getResources().getString(R.string.FONT_BOLD)));
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * The file goes either to the external storage root or to the app-private "pdf_image"
	 * directory, named fileName plus ".png", and it replaces any file of that name. The result is
	 * what compress reports. PNG is lossless, so the quality value of 100 has no effect.
	 */
	public static boolean saveCanvasToDevice(Context context, Bitmap canvasBitmap,
			String fileName, boolean toSdCard) {

		String imagePath = null;

		if (toSdCard) {
			imagePath = Environment.getExternalStorageDirectory() + "/"
					+ fileName + ".png";
		} else {
			File imageFilePath = context.getDir("pdf_image",
					Context.MODE_PRIVATE);
			imagePath = imageFilePath + "/" + fileName + ".png";
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			boolean written = canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return written;
		} catch (FileNotFoundException e) {
			// Failures are printed and reported as false.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
