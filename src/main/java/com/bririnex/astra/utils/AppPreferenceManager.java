/*
 * Keeps one shared object that holds the Application and the active Installation in static fields,
 * and answers location and geolocation-consent questions for the rest of the app. The first
 * getInstance call fixes both fields, and later calls return that same object whatever they are
 * passed. The location checks read the Installation's latitude, longitude and manual flag.
 * calculateEmplacement asks the Installation to compute for its first satellite. The two setter
 * and getter pairs store booleans in one private preferences file.
 */
package com.bririnex.astra.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bririnex.astrabl.entities.Installation;
import com.bririnex.phonetools.Log;

public class AppPreferenceManager {

	static final String APP_DATA_FILE_NAME = "AstraAppData"; // name of preferences file;
	static final String APP_ACCEPT_GEOLOCALIZATION = "ACCEPT_GEOLOCALIZATION"; // accept geolocalization preference name;
	static final String APP_ACCEPT_GEOLOCALIZATION_POPUP_SHOW = "ACCEPT_GEOLOCALIZATION_POPUP_SHOW"; // accept geolocalization popup show preference name;

	/**
	 * Created by whichever getInstance overload runs first, then reused by both.
	 */
	private static AppPreferenceManager mAppPreferenceManager;
	private static Application mAppInstance;
	private static Installation mActiveInstallation;

	/**
	 * Private, so instances come only from getInstance; the Installation is taken from its own
	 * getInstance at that moment.
	 */
	private AppPreferenceManager(Application application) {
		mAppInstance = application;
		mActiveInstallation = Installation.getInstance();
	}

	public Application getAppInstance() {
		return mAppInstance;
	}

	public void setAppInstance(Application appInstance) {
		AppPreferenceManager.mAppInstance = appInstance;
	}

	public static AppPreferenceManager getInstance(Application application) {
		if (mAppPreferenceManager == null) {
			mAppPreferenceManager = new AppPreferenceManager(application);
		}

		return mAppPreferenceManager;
	}

	/**
	 * Same as the Application overload; only the activity's Application is kept, and only on the
	 * first call.
	 */
	public static AppPreferenceManager getInstance(Activity activity) {
		if (mAppPreferenceManager == null) {
			mAppPreferenceManager = new AppPreferenceManager(
					activity.getApplication());
		}

		return mAppPreferenceManager;
	}

	public Installation getActiveInstallation() {
		return mActiveInstallation;
	}

	/**
	 * Replaces the held reference with whatever resetInstance returns; nothing happens when no
	 * Installation is held.
	 */
	public void resetInstalationInstance() {
		if (mActiveInstallation != null) {
			mActiveInstallation = mActiveInstallation.resetInstance();
		}
	}

	/**
	 * A coordinate of exactly 0 counts as not saved, so a point on the equator or the prime
	 * meridian is reported as missing by all three checks. The manual flag splits saved locations:
	 * this check and isGpsLocationDataSaved are never both true, and isLocationSaved is true
	 * whenever either one is.
	 */
	public boolean isLocationManualDataSaved() {
		return mActiveInstallation != null
				&& mActiveInstallation.isLocationManual()
				&& mActiveInstallation.getUserLatitude() != 0
				&& mActiveInstallation.getUserLongitude() != 0;
	}

	public boolean isGpsLocationDataSaved() {
		return mActiveInstallation != null
				&& !mActiveInstallation.isLocationManual()
				&& mActiveInstallation.getUserLatitude() != 0
				&& mActiveInstallation.getUserLongitude() != 0;
	}

	public boolean isLocationSaved() {
		return mActiveInstallation != null
				&& mActiveInstallation.getUserLatitude() != 0
				&& mActiveInstallation.getUserLongitude() != 0;
	}

	/**
	 * Computes for the satellite at index 0 and only logs the error text that the call appends. It
	 * needs a held Installation, since the field is dereferenced without a null check.
	 */
	public void calculateEmplacement() {
		StringBuilder errorCode = new StringBuilder();
		mActiveInstallation.calculateEmplacementForSatelliteIndex(0, errorCode);
		Log.d("ErrorCode: " + errorCode.toString());
	}
	
	public void setGeolocalizationAccepted(Boolean flag) {
		// commit writes synchronously, and its result is ignored.
		SharedPreferences preferences = mAppInstance.getSharedPreferences(AppPreferenceManager.APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AppPreferenceManager.APP_ACCEPT_GEOLOCALIZATION, flag);
		editor.commit();
	}
	
	/**
	 * 
	 * @return flag is geolocalization accepted
	 */
	public Boolean isGeolocalizationAccepted() {
		// Reads the same file and key that setGeolocalizationAccepted writes, and gives false
		// until a value has been stored.
		SharedPreferences preferences = mAppInstance.getSharedPreferences(AppPreferenceManager.APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(AppPreferenceManager.APP_ACCEPT_GEOLOCALIZATION, false);
	}
	
	public void setGeolocalizationPopupShowed(Boolean flag) {
		SharedPreferences preferences = mAppInstance.getSharedPreferences(AppPreferenceManager.APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AppPreferenceManager.APP_ACCEPT_GEOLOCALIZATION_POPUP_SHOW, flag);
		editor.commit();
	}
	
	/**
	 * 
	 * @return flag is geolocalization popup show
	 */
	public Boolean isGeolocalizationPopupShow() {
		// Reads the popup key from the same file, and also gives false when it was never written.
		SharedPreferences preferences = mAppInstance.getSharedPreferences(AppPreferenceManager.APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(AppPreferenceManager.APP_ACCEPT_GEOLOCALIZATION_POPUP_SHOW, false);
	}
	
}
