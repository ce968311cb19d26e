package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bririnex.astrabl.entities.Satellite;

/**
 * Ruler overlay that marks the selected satellite in green: by azimuth on the horizontal ruler and
 * by elevation on the vertical ruler, drawn over whatever RulerBaseView draws.
 */
public class GreenIndicatorView extends RulerBaseView {
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public GreenIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base constructor has already run Init once through dispatch. This second call
		// rebuilds the paints and bitmap and resets fSatellites to an empty list.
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
		
		// we'll draw 2 substeps around main screen line to make sure we handle incibation=0.5xHOR_STEP_WIDTH
		int nCurrentAngle = Math.round(fAzimuth);
		// we will hold selected satellite here
		Satellite fSelectedSatellite = null; 
		// the last satellite in the list is the selected one
		for (int i=0; i<fSatellites.size(); i++) {
			// The loop leaves the last element as the selected satellite. An empty list leaves it
			// null, and the angle then falls back to 0.
			fSelectedSatellite = fSatellites.get(i);
		}
		// get satellite azimuth
		int nSatelliteAngle = (fSelectedSatellite == null) ? 0 : Math.round(fSelectedSatellite.getAzimuth());
		// Shift by one step when the rounded angle is odd. For example, 37.4 rounds to 37 and
		// gives 1, while 37.6 rounds to 38 and gives 0. A negative odd value gives -1 from %,
		// which is still non-zero, so it also yields 1.
		int nAdditionalStep = (nCurrentAngle % 2 == 0) ? 0 : 1;
		// we will move left to -180
		for (int x=nCurrentAngle-180-nAdditionalStep, y=-180; x<=nCurrentAngle+180+nAdditionalStep; x++, y++) {
			// bring angles into 0..359
			int x_1 = x;
			// A single add or subtract of 360 brings x into 0..359 only when the rounded azimuth
			// itself lies in 0..359.
			if (x < 0) {
				x_1 += 360;
			} else if (x >= 360) {
				x_1 -= 360;
			}
			// we will draw green element here
			if (x_1 == nSatelliteAngle) {
				// The marker's x equals halfWidth + (y + nAdditionalStep) * HOR_STEP_WIDTH dp. For
				// example, density 2, halfWidth 540 and y 10 give a span of 638..642 px. The bar
				// is 15 dp tall and ends 50 dp above the bottom.
				fSatellitePaint.setColor(Color.GREEN);
				// draw selected satellite
				canvas.drawRect((float)(halfWidth - HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * y * fdensity  + HOR_STEP_WIDTH * nAdditionalStep * fdensity), 
						(float)(measuredHeight - 50 * fdensity - 15 * fdensity), 
						(float)(halfWidth + HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * y * fdensity + HOR_STEP_WIDTH * nAdditionalStep * fdensity), 
						(float)(measuredHeight - 50 * fdensity), 
						fSatellitePaint);
				// left border
				if (halfWidth - HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * y * fdensity + HOR_STEP_WIDTH * nAdditionalStep * fdensity <= 0) {
					// If the marker's left edge is at or past the left side, a copy is pinned to
					// the left edge so it stays visible.
					fSatellitePaint.setColor(Color.GREEN);
					// draw selected satellite
					canvas.drawRect(0, 
							(float)(measuredHeight - 50 * fdensity - 15 * fdensity), 
							(float)(HOR_STEP_IND_WIDTH * fdensity), 
							(float)(measuredHeight - 50 * fdensity), 
							fSatellitePaint);
				} else if (halfWidth - HOR_STEP_IND_WIDTH / 2 * fdensity + HOR_STEP_WIDTH * y * fdensity + HOR_STEP_WIDTH * nAdditionalStep * fdensity >= measuredWidth) {
					// If the marker's left edge is at or past the right side, a copy is pinned to
					// the right edge.
					fSatellitePaint.setColor(Color.GREEN);
					// draw selected satellite
					canvas.drawRect((float)(measuredWidth - HOR_STEP_IND_WIDTH * fdensity), 
							(float)(measuredHeight - 50 * fdensity - 15 * fdensity), 
							(float)(measuredWidth), 
							(float)(measuredHeight - 50 * fdensity), 
							fSatellitePaint);
				}
			}
		}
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
		super.processVerticalRuler(canvas, measuredHeight, measuredWidth, halfHeight);
		
		// we'll draw 2 substeps around main screen line to make sure we handle incibation=0.5xHOR_STEP_WIDTH
		int nCurrentAngle = Math.round(fInclination);
		// we will hold selected satellite here
		Satellite fSelectedSatellite = null; 
		// the last satellite in the list is the selected one
		for (int i=0; i<fSatellites.size(); i++) {
			fSelectedSatellite = fSatellites.get(i);
		}
		// get satellite elevation
		int nSatelliteAngle = (fSelectedSatellite == null) ? 0 : Math.round(fSelectedSatellite.getElevation());
		// The vertical ruler has no 0..359 wrap, so elevation is compared against raw x.
		int nAdditionalStep = (nCurrentAngle % 2 == 0) ? 0 : 1;
		// An odd rounded elevation is matched one unit higher. For example, elevation 31 matches x
		// 32.
		int nAdditionalStep1 = (nSatelliteAngle % 2 == 0) ? 0 : 1;
		// we will move from bottom to top
		for (int x=nCurrentAngle-180-nAdditionalStep, y=-180; x<=nCurrentAngle+180+nAdditionalStep; x++, y++) {
			// we will draw green element here
			if (x == nSatelliteAngle+nAdditionalStep1) {
				// draw selected satellite
				if (halfHeight + VERT_STEP_HEIGHT * y * fdensity + VERT_STEP_HEIGHT * nAdditionalStep * fdensity < measuredHeight - 90 * fdensity) {
					fPaint.setColor(Color.GREEN);
					canvas.drawRect((float)(measuredWidth - 15 * fdensity),
							(float)(halfHeight - VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * y * fdensity + VERT_STEP_HEIGHT * nAdditionalStep * fdensity), 
							(float)(measuredWidth),
							(float)(halfHeight + VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * y * fdensity + VERT_STEP_HEIGHT * nAdditionalStep * fdensity),
							fPaint);
				}
				// top border
				if (halfHeight - VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * y * fdensity + VERT_STEP_HEIGHT * nAdditionalStep * fdensity <= 0) {
					// The marker is off the top, so it is pinned to the top edge.
					fPaint.setColor(Color.GREEN);
					// draw selected satellite
					canvas.drawRect((float)(measuredWidth - 15 * fdensity),  
							(0), 
							(float)(measuredWidth), 
							(float)(VERT_STEP_IND_HEIGHT * fdensity), 
							fPaint);
				}
				// bottom border
				else if (halfHeight - VERT_STEP_IND_HEIGHT / 2 * fdensity + VERT_STEP_HEIGHT * y * fdensity + VERT_STEP_HEIGHT * nAdditionalStep * fdensity >= measuredHeight - 90 * fdensity) {
					// The marker is at or below the band limit, so it is pinned and centred on
					// measuredHeight - 90 dp.
					fPaint.setColor(Color.GREEN);
					// draw selected satellite
					canvas.drawRect((float)(measuredWidth - 15 * fdensity),  
							(float)(measuredHeight - 90 * fdensity - VERT_STEP_IND_HEIGHT / 2 * fdensity), 
							(float)(measuredWidth), 
							(float)(measuredHeight - 90 * fdensity + VERT_STEP_IND_HEIGHT / 2 * fdensity), 
							fPaint);
				}
			}
		}
	}
}
