/*
 * Draws a marker bitmap for each named point, turning angular offsets into pixel positions with
 * the view's horizontal and vertical view angles. setParameters supplies the angles and three
 * parallel lists and requests a redraw. When detection is off, a pointer bitmap is rotated about
 * the centre by the gap between the reference azimuth and the current azimuth. When it is on, a
 * sight bitmap is drawn and markers near the centre are highlighted and labelled. Nothing is drawn
 * until setExecuteOnDraw(true).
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
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.fm.InstallationARViewFragment;

import java.util.ArrayList;
import java.util.List;

public class POIsView extends View {

	private float fdensity;
	private float fAzimuth;
	/**
	 * Refilled on every draw with the pixel centre of each marker, in fNames order.
	 */
	private List<PointF> fPOICenters;
	private List<String> fNames;
	private List<Float> fXDistance;
	private List<Float> fYDistance;
	private float f0SatelliteAzimuth;
	private float fHorizontalViewAngle;
	private float fVerticalViewAngle;

	
	
	Paint fPaint;
	Paint fSatellitePaint;
	Paint fTextPaint;
	Bitmap fSatellite;
	Bitmap fSatelliteSelected;
	private boolean fExecuteOnDraw;
	InstallationARViewFragment fParent;
	private Bitmap fArrow;
	private boolean fS0Detected;
	private Bitmap fSight;

	public POIsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.Init();
	}
	
	public void Init() {
		
		fPOICenters = new ArrayList<PointF>();
		
		fPaint = new Paint();
		
		fSatellite = BitmapFactory.decodeResource(getResources(), R.drawable.ar_satellite_no_selected);
		fSatelliteSelected = BitmapFactory.decodeResource(getResources(), R.drawable.ar_satellite_selected);
		
		fS0Detected = false;
		
		fArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ar_pointer);
		fSight = BitmapFactory.decodeResource(getResources(),R.drawable.ar_sight);
		
		fPaint = new Paint();
		
		fSatellitePaint = new Paint();
		fSatellitePaint.setAntiAlias(false);
		fSatellitePaint.setDither(false);

		fTextPaint = new Paint();
		fTextPaint.setColor(Color.GRAY);
		fTextPaint.setTextSize(fSatellite.getHeight() / 4);
		fTextPaint.setFakeBoldText(true);
		fTextPaint.setTextAlign(Align.CENTER);
		fTextPaint.setAntiAlias(true);
		fTextPaint.setDither(true);
		
		fExecuteOnDraw = false;
		
		// Starts empty, so a draw before setParameters draws no markers and never reads the
		// distance lists, which are still null then.
		fNames = new ArrayList<String>();
		fdensity = this.getContext().getResources().getDisplayMetrics().density;		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Cleared before the fExecuteOnDraw check so that a skipped draw leaves no centres from an
		// earlier one.
		fPOICenters.clear();
		
		if ( !fExecuteOnDraw ) {
			return;
		}
			
		
		int measuredHeight = this.getMeasuredHeight();
		int measuredWidth = this.getMeasuredWidth();
		
		int halfWidth = measuredWidth/2;
		int halfHeight = measuredHeight/2;
		
		for (int i = 0; i < fNames.size(); i++) {
			boolean isNearSightArea = false;
			PointF pt = new PointF();
			
			// Offset times pixels per unit of view angle: xDistance 30, width 1080 and a
			// horizontal angle of 60 give x = 540, the horizontal centre. Both distance lists must
			// be at least as long as fNames.
			pt.x = fXDistance.get(i)*measuredWidth/fHorizontalViewAngle;
			pt.y = fYDistance.get(i)*measuredHeight/fVerticalViewAngle;

			// For positive coordinates, a marker is near the sight when it lies within
			// 163*density/2 pixels of the centre horizontally and 161*density/2 vertically; with
			// density 2 and width 1080, x must fall between 377 and 703.
			if ((pt.x > 0 && Math.abs(pt.x - halfWidth) < 163*fdensity/2) || (pt.x < 0 && Math.abs(pt.x+halfWidth) < 163*fdensity/2)) {
				if ((pt.y > 0 && Math.abs(pt.y - halfHeight) < 161*fdensity/2) || (pt.y < 0 && Math.abs(pt.y+halfHeight) < 161*fdensity/2)) {
					isNearSightArea = true;
				}
			}
			
			fPOICenters.add(pt);
			
			fPaint.setStyle(Style.FILL);
			fPaint.setARGB(192, 255, 255, 128);

			if (isNearSightArea && fS0Detected) {
				fTextPaint.setARGB(255, 0,0,0);
				// The label sits two thirds of the marker height above its centre, which puts it
				// above the bitmap's top edge at one half.
				canvas.drawText(fNames.get(i), pt.x , pt.y - fSatellite.getHeight()*2/3, fTextPaint);
			} 
			if (isNearSightArea && fS0Detected) {
				canvas.drawBitmap(fSatelliteSelected, pt.x - fSatellite.getWidth()/2, pt.y - fSatellite.getHeight()/2, fSatellitePaint);
			} else {
				canvas.drawBitmap(fSatellite, pt.x - fSatellite.getWidth()/2, pt.y - fSatellite.getHeight()/2, fSatellitePaint);
			}
				
		}
		
		if (!fS0Detected) {
			// The rotation comes after the markers, so they stay upright; a reference azimuth of
			// 180 with azimuth 170 turns the canvas 55 degrees.
			canvas.rotate(f0SatelliteAzimuth - fAzimuth + 45, halfWidth, halfHeight);
			canvas.drawBitmap(fArrow, halfWidth - fArrow.getWidth()/2, halfHeight - fArrow.getHeight()/2, fPaint);
		} else {
			canvas.drawBitmap(fSight, halfWidth - fSight.getWidth()/2, halfHeight - fSight.getHeight()/2, fPaint);
		}
		
	}

	public void setParameters(float verticalViewAngle, float horizontalViewAngle, List<Float> xDistance, List<Float> yDistance, List<String> names) {
		this.fHorizontalViewAngle = horizontalViewAngle;
		this.fVerticalViewAngle = verticalViewAngle;
		
		this.fNames = names;
		this.fXDistance = xDistance;
		this.fYDistance = yDistance;
		// This is the only setter here that requests a redraw; the others take effect on the next
		// one.
		this.invalidate();
	}

	public void setParentInstance(InstallationARViewFragment a_fragment) {
		fParent = a_fragment;
	}

	public void setF0(float f0SatelliteAzimuth) {
		this.f0SatelliteAzimuth = f0SatelliteAzimuth;
	}

	public void setAzimuth(float azimuth) {
		this.fAzimuth = azimuth;
	}

	public void setS0Detected(boolean s0Detected) {
		this.fS0Detected = s0Detected;
	}

	public boolean isExecuteOnDraw() {
		return this.fExecuteOnDraw;
	}

	public void setExecuteOnDraw(boolean executeOnDraw) {
		this.fExecuteOnDraw = executeOnDraw;
	}

}
