package com.bririnex.astra.gui.fm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.GreenIndicatorView;
import com.bririnex.astra.gui.controls.POIsView;
import com.bririnex.astra.gui.controls.RedIndicatorView;
import com.bririnex.astra.gui.controls.RulerView;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astrabl.entities.Installation;
import com.bririnex.astrabl.entities.Satellite;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * Satellites screen: shows the selected satellites against the direction the back of the phone
 * points, read from the accelerometer and the magnetometer while the screen is resumed.
 */
public class InstallationARViewFragment extends BaseFragment {

	/**
	 * Angles in degrees that the screen spans. There is no camera preview, so they are fixed.
	 */
	private static final float HORIZONTAL_VIEW_ANGLE = 60;
	private static final float VERTICAL_VIEW_ANGLE = 45;

	private View mView;
	private POIsView mPOIsView;
	private RulerView mRulerView;
	private RedIndicatorView mRedIndicatorView;
	private GreenIndicatorView mGreenIndicatorView;
	private SensorManager mSensorManager;
	private float[] mAValues = new float[3];
	private float[] mMValues = new float[3];
	private float mDeclination;
	private List<String> mNames;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.installation_arview, container, false);

		Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
				getString(R.string.FONT_HELVETICA_BOLD));
		((TextView) mView.findViewById(R.id.headerTitle)).setTypeface(typeface);
		((TextView) mView.findViewById(R.id.leftBtn)).setTypeface(typeface);
		((TextView) mView.findViewById(R.id.rightBtn)).setTypeface(typeface);

		mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwipeToBack();
			}
		});
		mView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwipeToNext();
			}
		});

		mPOIsView = (POIsView) mView.findViewById(R.id.poisView);
		mRulerView = (RulerView) mView.findViewById(R.id.rulerView);
		mRedIndicatorView = (RedIndicatorView) mView.findViewById(R.id.redIndicatorView);
		mGreenIndicatorView = (GreenIndicatorView) mView.findViewById(R.id.greenIndicatorView);
		mPOIsView.setParentInstance(this);
		mRulerView.setParentInstance(this);
		mRedIndicatorView.setParentInstance(this);
		mGreenIndicatorView.setParentInstance(this);

		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		// The info popup closes through its button.
		ARInfoDialogFragment.newInstance(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show(getActivity().getSupportFragmentManager(), ARInfoDialogFragment.class.getName());

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step2));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

		// The position does not change while the screen is shown: the declination between magnetic
		// and true north and the satellites' names are taken once.
		Installation installation = AppPreferenceManager.getInstance(getActivity()).getActiveInstallation();
		mDeclination = new GeomagneticField((float) installation.getUserLatitude(),
				(float) installation.getUserLongitude(), 0, System.currentTimeMillis()).getDeclination();
		mNames = new ArrayList<String>();
		for (Satellite satellite : installation.getSelectedSatellites()) {
			mNames.add(String.format("%.1f", satellite.getLongitude()) + getString(R.string.grade_sign)
					+ getString(R.string.cardinal_east));
		}

		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(fSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(fSensorEventListener);
	}

	@Override
	public void onSwipeToBack() {
		mCallback.navigateTo(NavigationItem.INSTALLATION_LOCALIZATION, NavigationItem.INSTALLATION_ARVIEW);
	}

	@Override
	public void onSwipeToNext() {
		mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTIPS, NavigationItem.INSTALLATION_ARVIEW);
	}

	/**
	 * Gives the views the direction the back of the phone points and where each satellite lies
	 * from it. Satellites come with the azimuth and elevation of the emplacement calculation.
	 */
	private void updateViews() {
		float[] rotation = new float[9];
		if (!SensorManager.getRotationMatrix(rotation, null, mAValues, mMValues)) {
			return;
		}
		// Axes of the phone held upright, so that the angles are those of the camera axis.
		float[] cameraRotation = new float[9];
		SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraRotation);
		float[] values = new float[3];
		SensorManager.getOrientation(cameraRotation, values);

		float azimuth = ((float) Math.toDegrees(values[0]) + mDeclination + 360) % 360;
		float inclination = (float) -Math.toDegrees(values[1]);

		// Offsets are measured from the top left corner of the view, so that a satellite straight
		// ahead sits at its centre.
		List<Satellite> satellites = AppPreferenceManager.getInstance(getActivity()).getActiveInstallation()
				.getSelectedSatellites();
		List<Float> xDistance = new ArrayList<Float>();
		List<Float> yDistance = new ArrayList<Float>();
		for (Satellite satellite : satellites) {
			// the azimuth difference the short way round, in -180..180
			float xOffset = ((satellite.getAzimuth() - azimuth) % 360 + 540) % 360 - 180;
			xDistance.add(HORIZONTAL_VIEW_ANGLE / 2 + xOffset);
			yDistance.add(VERTICAL_VIEW_ANGLE / 2 + inclination - satellite.getElevation());
		}

		// The sight replaces the arrow once the first satellite is within the view.
		mPOIsView.setS0Detected(Math.abs(xDistance.get(0) - HORIZONTAL_VIEW_ANGLE / 2) <= HORIZONTAL_VIEW_ANGLE / 2
				&& Math.abs(yDistance.get(0) - VERTICAL_VIEW_ANGLE / 2) <= VERTICAL_VIEW_ANGLE / 2);
		mPOIsView.setF0(satellites.get(0).getAzimuth());
		mPOIsView.setAzimuth(azimuth);
		mPOIsView.setExecuteOnDraw(true);
		mPOIsView.setParameters(VERTICAL_VIEW_ANGLE, HORIZONTAL_VIEW_ANGLE, xDistance, yDistance, mNames);
		mRulerView.setParameters(azimuth, inclination, satellites);
		mRedIndicatorView.setParameters(azimuth, inclination, satellites);
		mGreenIndicatorView.setParameters(azimuth, inclination, satellites);
	}

	private final SensorEventListener fSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// smoothed as on the azimuth tool
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mAValues = AdjustAzimuthToolFragment.lowPass(sensorEvent.values, mAValues, 0.1f);
			} else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mMValues = AdjustAzimuthToolFragment.lowPass(sensorEvent.values, mMValues, 0.1f);
			}
			updateViews();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
