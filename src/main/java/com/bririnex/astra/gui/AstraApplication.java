package com.bririnex.astra.gui;

import android.app.Application;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astra.utils.AstraSatellite;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;

/**
 * The application: selects Astra 19.2°E for the active installation at start, and owns the
 * analytics tracker.
 */
public class AstraApplication extends Application {

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// The emplacement calculation works on the selected satellites, so one must be set before
		// any screen calculates.
		AppPreferenceManager.getInstance(this).getActiveInstallation()
				.setSelectedSatellites(Collections.singletonList(AstraSatellite.getInstance()));
	}

	/**
	 * Created on the first call and shared by every screen.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}
}
