package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Draws fixed red markers at the centre of both rulers. They mark the current direction, and the
 * green markers are positioned relative to them.
 */
public class RedIndicatorView extends RulerBaseView {
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public RedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Init has already run once from the base constructor; this call rebuilds paints and
		// clears fSatellites again.
		this.Init();
	}
	
	/**
	 * Can be customized by descendant to override paintings
	 */
	@Override
	public void Init() {
		super.Init();
	}
	
	/**
	 * Draw horizontal ruler
	 * @param canvas
	 * @param measuredHeight
	 * @param measuredWidth
	 * @param halfWidth
	 */
	@Override
	protected void processHorizontalRuler(Canvas canvas, int measuredHeight, int measuredWidth, int halfWidth) {
		super.processHorizontalRuler(canvas, measuredHeight, measuredWidth, halfWidth);
		// draw indicator
		fSatellitePaint.setColor(Color.RED);
		// draw selected satellite
		canvas.drawRect((float)(halfWidth - HOR_STEP_IND_WIDTH / 2 * fdensity), 
				(float)(measuredHeight - 50 * fdensity - 15 * fdensity), 
				(float)(halfWidth + HOR_STEP_IND_WIDTH / 2 * fdensity), 
				(float)(measuredHeight - 50 * fdensity), 
				fSatellitePaint);
	}
	
	/**
	 * Draw vertical ruler
	 * @param canvas
	 * @param measuredHeight
	 * @param measuredWidth
	 * @param halfHeight
	 */
	@Override
	protected void processVerticalRuler(Canvas canvas, int measuredHeight, int measuredWidth, int halfHeight) {
		// Leaves fPaint white afterwards, so later drawing with it does not come out red.
		super.processVerticalRuler(canvas, measuredHeight, measuredWidth, halfHeight);
		// draw indicator
		fPaint.setColor(Color.RED);
		// draw selected satellite
		canvas.drawRect((float)(measuredWidth - 15 * fdensity),  
				(float)(halfHeight - VERT_STEP_IND_HEIGHT / 2 * fdensity), 
				(float)(measuredWidth), 
				(float)(halfHeight + VERT_STEP_IND_HEIGHT / 2 * fdensity), 
				fPaint);
		// reset paint to white
		fPaint.setARGB(255, 255, 255, 255);
	}
}
