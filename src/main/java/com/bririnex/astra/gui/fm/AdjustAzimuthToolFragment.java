/*
 * Drives the azimuth adjustment screen. It shows a compass with the device's current heading
 * beside the target azimuth of the selected emplacement, and vibrates when the two match to the
 * nearest degree. The sensor listener smooths accelerometer and magnetometer readings with
 * lowPass. When more than 50 ms of sensor time has passed since the last refresh, it runs the
 * calibration check, turns the smoothed vectors into azimuth, pitch and roll, and redraws. GPS
 * fixes are written to static fields that calculateOrientation reads to add magnetic declination.
 * onResume starts the sensors and GPS, and onPause stops both.
 */
package com.bririnex.astra.gui.fm;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.CompassView;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astra.utils.Util;
import com.bririnex.astrabl.entities.Emplacement;
import com.bririnex.phonetools.Log;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

public class AdjustAzimuthToolFragment extends BaseFragment {

	final static String fTAG = "astra";

	/**
	 * These fields hold the last GPS fix and are static, so they outlive this fragment instance.
	 * Latitude, longitude and altitude feed the declination in calculateOrientation, and they stay
	 * 0 until the first fix arrives.
	 */
	public static double mLatitude;
	public static double mLongitude;
	public static double mAltitude;
	public static double mSpeed;
	public static double mPrecision;
	public static Date mLastGpsOnDay;
	/**
	 * Minimum time in milliseconds between GPS updates, passed to requestLocationUpdates; the
	 * minimum distance there is 0, so only this interval throttles updates.
	 */
	final int fGPSRefreshTime = 2000; // 2sec
	/**
	 * Sensor timestamp, in nanoseconds, of the last refresh; because it starts at 0, the first
	 * sensor event always triggers a refresh.
	 */
	long mTimeStamp;
	private SensorManager mSensorManager;
	private View mView;
	/**
	 * The smoothed accelerometer and magnetometer vectors start at zero and only approach real
	 * readings through repeated lowPass calls, so the first headings come from partly filtered
	 * values.
	 */
	float[] mAValues = new float[3];
	float[] mMValues = new float[3];
	/**
	 * Holds the result of calculateOrientation: azimuth in degrees with declination added, pitch
	 * in degrees, and roll negated.
	 */
	float[] mAzimuthPitchRoll = new float[3];
	int mCurrentDistance;

	/**
	 * Number of samples collected before the first calibration check; checkOrientationCalibration
	 * lowers it to 16 for every later batch.
	 */
	int checkCalibrationCount = 60;
	float[][] mMCheckValues = new float[checkCalibrationCount][3];
	int mCurrentValueIndex = 0;

	TextView mCurrentText;
	TextView mTargetText;
	Vibrator mVib;
	CompassView mCompassView;

	/**
	 * Builds the view, wires the navigation buttons, and registers the orientation sensor and
	 * accelerometer at normal rate. Their events can reach updateOrientation before onResume sets
	 * mAzimut, which is why that method checks mAzimut for null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.adjust_azimut_tool, container,
				false);

		Typeface typefaceHelvetic = Typeface.createFromAsset(getResources()
				.getAssets(), getString(R.string.FONT_HELVETICA_BOLD));

		// init the header typeface
		((TextView) mView.findViewById(R.id.headerTitle))
				.setTypeface(typefaceHelvetic);
		// init the buttons typeface
		((TextView) mView.findViewById(R.id.leftBtn))
				.setTypeface(typefaceHelvetic);
		((TextView) mView.findViewById(R.id.rightBtn))
				.setTypeface(typefaceHelvetic);

		// init left button
		mView.findViewById(R.id.leftBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The left button returns to the azimuth info step; the second argument
						// names this screen as the origin.
						mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_INFO,
								NavigationItem.ADJUST_AZIMUT_TOOL);
					}
				});

		// init right button
		mView.findViewById(R.id.rightBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The right button moves on to the inclination info step.
						mCallback.navigateTo(
								NavigationItem.ADJUST_INCLINATION_INFO,
								NavigationItem.ADJUST_AZIMUT_TOOL);
					}
				});

		// RETRIEVE COMPASS VIEW
		mCompassView = (CompassView) mView.findViewById(R.id.compassView);

		// CREATE A POINTER TO THE SENSOR MANAGER SERVICE
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		// register ORIENTATION FROM THE SENSOR MANAGER
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);

		// register ACCELEROMETER FROM THE SENSOR MANAGER
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// FIND DEFAULT VIBRATOR
		mVib = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);

		// FIND CURRENT TEXT VIEW
		mCurrentText = (TextView) mView.findViewById(R.id.currentText);

		// FIND TARGET TEXT VIEW
		mTargetText = (TextView) mView.findViewById(R.id.targetText);

		Typeface typeFaceBold = Typeface.createFromAsset(getResources()
				.getAssets(), getString(R.string.FONT_BOLD));

		mTargetText.setTypeface(typeFaceBold);
		mCurrentText.setTypeface(typeFaceBold);
		((TextView) mView.findViewById(R.id.targetLabel))
				.setTypeface(typeFaceBold);

		return mView;
	}

	/**
	 * Swipes mirror the buttons: next goes to inclination info, back goes to azimuth info.
	 */
	@Override
	public void onSwipeToNext() {
		mCallback.navigateTo(NavigationItem.ADJUST_INCLINATION_INFO,
				NavigationItem.ADJUST_AZIMUT_TOOL);
	}

	@Override
	public void onSwipeToBack() {
		mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_INFO,
				NavigationItem.ADJUST_AZIMUT_TOOL);
	}

	/**
	 * Reloads the target and restarts sensors and GPS on every resume, so a changed emplacement is
	 * picked up when the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step5b));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

		Emplacement emplacement = AppPreferenceManager.getInstance(getActivity().getApplication()).getActiveInstallation().getSelectedEmplacement();

		if (emplacement != null) {
			mAzimut = (float) emplacement.azimuth;
			// The target is shown with two decimals, the grade sign and a cardinal: for example,
			// 187.456 becomes "187.46" followed by the sign and Util.getCardinal's label, with the
			// decimal separator taken from the default locale.
			mTargetText.setText(String.format("%.2f", mAzimut)
					+ getString(R.string.grade_sign) + " "
					+ Util.getCardinal(mAzimut));
		} else {
			// Without an emplacement the target defaults to 15 degrees, and the target text keeps
			// its layout value.
			mAzimut = 15.0f;
		}
		// Fixed distance handed to the compass view on every refresh.
		mCurrentDistance = 500;
		// Draws once with the last computed orientation, so the compass is filled before new
		// sensor events arrive.
		updateOrientation();
		// The magnetometer is registered only here, while the orientation sensor and accelerometer
		// are registered again at UI rate. Any of these events can trigger a refresh.
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		// GPS fixes give the position used for the magnetic declination.
		try {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
					.requestLocationUpdates(LocationManager.GPS_PROVIDER, fGPSRefreshTime, 0, fLocationListener);
		} catch (Exception e) {
			// A failure to start GPS is only logged; the declination then uses the last stored
			// fix, or 0, 0, 0 if none has arrived.
			Log.e("Error requesting gps updates. " + e.getMessage());
		}
	}

	/**
	 * unregisterListener with only the listener detaches it from every sensor, including those
	 * registered in onCreateView. onResume therefore re-registers all three sensors.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stop sensors
		mSensorManager.unregisterListener(fSensorEventListener);
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fLocationListener);
	}

	/**
	 * Each call stores one magnetometer snapshot until the buffer holds checkCalibrationCount
	 * samples. The next call evaluates the batch instead of storing, so one round takes the batch
	 * size plus one call.
	 */
	private void checkOrientationCalibration() {
		if (mCurrentValueIndex == checkCalibrationCount) {
			// check orientation..
			int count = 0;
			// The batch size drops to 16 before the test, so the threshold below is 16 / 2 = 8 in
			// every round. The first round still scans all 60 buffered samples.
			checkCalibrationCount = 16;
			for (int i = 0; i < mMCheckValues.length; i++) {
				if (Util.orientationNeedsCalibration(mMCheckValues[i][0],
						mMCheckValues[i][1], mMCheckValues[i][2])) {
					count++;
				}
			}
			// The popup is shown when more than 8 samples need calibration (for example 9 of 16)
			// and hidden otherwise, so its state is re-decided each round.
			if (count > (checkCalibrationCount / 2)) {
				Util.showCalibrationPopup(getActivity(), mCallback, null, null,
						null);
			} else {
				Util.hideCalibrationPopup(getActivity(), mCallback);
			}
			// A new 16-slot buffer replaces the old one, and filling restarts at index 0.
			mMCheckValues = new float[checkCalibrationCount][3];
			mCurrentValueIndex = 0;
		} else {
			mMCheckValues[mCurrentValueIndex][0] = mMValues[0];
			mMCheckValues[mCurrentValueIndex][1] = mMValues[1];
			mMCheckValues[mCurrentValueIndex][2] = mMValues[2];
			mCurrentValueIndex++;
		}

	}

	/**
	 * Exponential smoothing: each component moves a fraction alpha of the way toward the new
	 * reading. For example, output 0, input 50 and alpha 0.1 give 5, then 9.5 on a second
	 * identical reading. The output is updated in place and returned; a null output returns the
	 * input array itself.
	 */
	protected static float[] lowPass(float[] input, float[] output, float alpha) {

		if (output == null)
			return input;

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + alpha * (input[i] - output[i]);
		}
		return output;
	}

	/**
	 * The last five values passed to AverageValue, oldest first, all starting at zero.
	 */
	private float[] mCompassValues = new float[5];

	/**
	 * Shifts the window left, appends the value and returns the mean of the five slots. Until five
	 * values have arrived the zeros pull the mean down; for example, a first call with 10 returns
	 * 2.
	 */
	public float AverageValue(float value) {
		mCompassValues[0] = mCompassValues[1];
		mCompassValues[1] = mCompassValues[2];
		mCompassValues[2] = mCompassValues[3];
		mCompassValues[3] = mCompassValues[4];
		mCompassValues[4] = value;
		return (mCompassValues[0] + mCompassValues[1] + mCompassValues[2]
				+ mCompassValues[3] + mCompassValues[4]) / 5;
	}

	/**
	 * A fresh result array is built on each call. If getRotationMatrix reports failure, the raw
	 * angles stay 0 and the azimuth holds only the declination.
	 */
	private void calculateOrientation() {
		float[] values = new float[3];
		if (mAValues != null && mMValues != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mAValues,
					mMValues);
			if (success) {
				// getOrientation fills values with azimuth, pitch and roll in radians.
				SensorManager.getOrientation(R, values);
				SensorManager.remapCoordinateSystem(R,
						SensorManager.AXIS_X, SensorManager.AXIS_Z, R);
			}
			// Declination at the last GPS position and the current time converts the magnetic
			// heading to a true heading: for example, magnetic 100 with declination 2 gives 102.
			GeomagneticField geomagneticField = new GeomagneticField(
					(float) mLatitude, (float) mLongitude, (float) mAltitude,
					System.currentTimeMillis());
			values[0] = (float) Math.toDegrees(values[0])
					+ geomagneticField.getDeclination();
			values[1] = (float) Math.toDegrees(values[1]);
			values[2] = -values[2];
		}
		mAzimuthPitchRoll = values;
	}

	/**
	 * Pushes mAzimuthPitchRoll to the compass and the current-heading text, and vibrates when the
	 * heading matches the target.
	 */
	private void updateOrientation() {
		if (mCompassView != null) {
			mCompassView.setCurrentDistance(mCurrentDistance);
			// azimuth normalized to [0, 360) for the target comparison
			float checkAzimut = mAzimuthPitchRoll[0] < 0 ? mAzimuthPitchRoll[0] + 360
					: mAzimuthPitchRoll[0];
			// Headings are compared in whole degrees after rounding: 179.6 and 180.4 both round to
			// 180 and trigger a 500 ms vibration. The vibration repeats on each refresh while the
			// match holds.
			if (mAzimut != null && Math.round(checkAzimut) == Math.round(mAzimut)) {
				mVib.vibrate(500);
			}
			// The displayed heading uses the same normalization (for example, -30 becomes 330),
			// and the text rounds it to whole degrees.
			float fAzimut = mAzimuthPitchRoll[0];
			if (mAzimuthPitchRoll[0] < 0) {
				fAzimut = mAzimuthPitchRoll[0] + 360;
			}
			String cardinal = Util.getCardinal(fAzimut);
			mCurrentText.setText(String.format("%.0f", fAzimut)
					+ getString(R.string.grade_sign) + cardinal);
			// The compass itself receives the raw azimuth, which may be negative.
			mCompassView.setAzimuth(mAzimuthPitchRoll[0]);
			mCompassView.setPitch(mAzimuthPitchRoll[1]);
			mCompassView.setRoll(mAzimuthPitchRoll[2]);
		}
		mCompassView.invalidate();
	}

	/**
	 * Target azimuth in degrees, set in onResume from the emplacement or the 15 degree default.
	 */
	Float mAzimut;

	// //// GPS listener /////
	LocationListener fLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			// Each fix overwrites the static fields, and calculateOrientation reads them on the
			// next refresh.
			AdjustAzimuthToolFragment.mLatitude = loc.getLatitude();
			AdjustAzimuthToolFragment.mLongitude = loc.getLongitude();
			AdjustAzimuthToolFragment.mAltitude = loc.getAltitude();
			AdjustAzimuthToolFragment.mSpeed = loc.getSpeed();
			AdjustAzimuthToolFragment.mPrecision = loc.getAccuracy();
			AdjustAzimuthToolFragment.mLastGpsOnDay = new Date(loc.getTime());
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Only magnetometer and accelerometer readings are stored. Orientation sensor events carry no
	 * data here but can still start a refresh.
	 */
	final SensorEventListener fSensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent sensorEvent) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mMValues = lowPass(sensorEvent.values, mMValues, 0.1f);
			}
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mAValues = lowPass(sensorEvent.values, mAValues, 0.1f);
			}
			// 50,000,000 ns is 50 ms. The order matters because updateOrientation draws the array
			// that calculateOrientation has just replaced.
			if (sensorEvent.timestamp - mTimeStamp > 50000000) {
				checkOrientationCalibration();
				calculateOrientation();
				updateOrientation();

				// The timestamp advances only when a refresh happens, so skipped events do not
				// delay the next one.
				mTimeStamp = sensorEvent.timestamp;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int acc) {
		}
	};

}
