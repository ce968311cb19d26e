/*
 * Base for ruler overlays: onDraw measures the view and calls processHorizontalRuler, then
 * processVerticalRuler. Both are empty here, so subclasses do all the drawing. setParameters
 * stores the azimuth, inclination and satellite list that the overrides read, then requests a
 * redraw. Sizes are held in density-independent units and multiplied by fdensity when drawn.
 */
package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.fm.InstallationARViewFragment;
import com.bririnex.astrabl.entities.Satellite;

import java.util.ArrayList;
import java.util.List;

public class RulerBaseView extends View {
	
	// ruler properties
	protected static float HOR_STEP_WIDTH = 5;
	/**
	 * These step sizes are static and not final, so changing one affects every instance of every
	 * subclass.
	 */
	protected static float VERT_STEP_HEIGHT = 8;
	protected static float HOR_STEP_IND_WIDTH = 2;
	protected static float VERT_STEP_IND_HEIGHT = 2;
	// general properties
	protected float fdensity;
	protected float fAzimuth;
	protected float fInclination;

	// object instances
	protected Paint fPaint;
	protected Paint fTextPaint;
	protected Paint fSatellitePaint;
	protected Bitmap fSatellite;
	protected List<Satellite> fSatellites;
	protected InstallationARViewFragment fParent;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public RulerBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// list of satellites
		fSatellites = new ArrayList<Satellite>();
		fPaint = new Paint();
		fSatellite = BitmapFactory.decodeResource(getResources(), R.drawable.ar_satellite_no_selected);
		// Init can be overridden and runs from here, so an override executes before the subclass
		// constructor body; it also replaces the list, paint and bitmap created just above.
		this.Init();
	}
	
	/**
	 * Can be customized by descendant to override paintings
	 */
	public void Init() {
		fSatellite = BitmapFactory.decodeResource(getResources(), R.drawable.ar_satellite_no_selected);
		fPaint = new Paint();
		fSatellitePaint = new Paint();
		fSatellitePaint.setAntiAlias(false);
		fSatellitePaint.setDither(false);

		fTextPaint = new Paint();
		fTextPaint.setColor(Color.WHITE);
		// The text size is one eighth of the satellite bitmap's height in pixels, so the bitmap
		// must be decoded first.
		fTextPaint.setTextSize(fSatellite.getHeight() / 8);
		fTextPaint.setFakeBoldText(true);
		fTextPaint.setTextAlign(Align.LEFT);
		fTextPaint.setAntiAlias(true);
		fTextPaint.setDither(true);
		
		fdensity = this.getContext().getResources().getDisplayMetrics().density;
		// list of satellites
		fSatellites = new ArrayList<Satellite>();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int measuredHeight = this.getMeasuredHeight();
		int measuredWidth = this.getMeasuredWidth();
		
		int halfWidth = measuredWidth/2;
		int halfHeight = measuredHeight/2;
		// fPaint is reset to opaque white here and again before the vertical pass, so a colour set
		// by one ruler does not carry into the next.
		fPaint.setStyle(Style.FILL);
		fPaint.setARGB(255, 255, 255, 255);

		processHorizontalRuler(canvas, measuredHeight, measuredWidth,
				halfWidth);
		
		fPaint.setARGB(255, 255, 255, 255);
		processVerticalRuler(canvas, measuredHeight, measuredWidth,
				halfHeight);
	}

	/**
	 * Draw horizontal ruler
	 * @param canvas
	 * @param measuredHeight
	 * @param measuredWidth
	 * @param halfWidth
	 */
	protected void processHorizontalRuler(Canvas canvas, int measuredHeight, int measuredWidth, int halfWidth) {}

	/**
	 * Draw vertical ruler
	 * @param canvas
	 * @param measuredHeight
	 * @param measuredWidth
	 * @param halfHeight
	 */
	protected void processVerticalRuler(Canvas canvas, int measuredHeight, int measuredWidth, int halfHeight) {}
	
	public void setParameters(float azimuth, float inclination, List<Satellite> fSatellites) {
		this.fAzimuth = azimuth;
		this.fInclination = inclination;
		// Keeps the caller's list itself, so later changes the caller makes to it show on the next
		// redraw.
		this.fSatellites = fSatellites;
		this.invalidate();
	}

	public void setParentInstance(InstallationARViewFragment fragment) {
		fParent = fragment;
	}

	public void setAzimuth(float azimuth) {
		// Unlike setParameters, this does not invalidate, so the new azimuth shows only on the
		// next redraw.
		this.fAzimuth = azimuth;
	}
}
