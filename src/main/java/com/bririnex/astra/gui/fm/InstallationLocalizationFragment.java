/*
 * Lets the user set the active installation's position on a Google map in three ways: a one-shot
 * location fix, a long press on the map, or a manual-entry popup. Moving on to the next step is
 * allowed only once a location is saved. onCreateView wires the buttons and starts async map
 * loading, and onMapReady then stores the map and adds the long-press handler. On resume, the user
 * is asked for geolocation consent while that popup has not yet been shown; after consent, with
 * GPS on, requestGeolocalization registers singleUpdateReceiver and asks for a single fix. The
 * receiver moves the marker and writes the coordinates to the active installation, while the
 * MapView gets the fragment's lifecycle calls forwarded.
 */
package com.bririnex.astra.gui.fm;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astra.utils.Util;
import com.bririnex.phonetools.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.util.Locale;

public class InstallationLocalizationFragment extends BaseFragment implements OnMapReadyCallback {

	/**
	 * Root view from onCreateView, reused by the touch listener and onStop to hide the keyboard.
	 */
	private View mView;
	/**
	 * Null until onMapReady runs; positioningMarkerOnMap dereferences it without a check.
	 */
	private GoogleMap mMap;
	private MapView mMapView;
	/**
	 * The single position marker, removed and re-created on every repositioning.
	 */
	private Marker mPositionMarker;
	/**
	 * Set in onCreateView; isGpsEnabled reports false while it is still null.
	 */
	private LocationManager mLocationManager; 
	/**
	 * Zero means the marker has not yet been positioned; see the zoom choice in
	 * positioningMarkerOnMap.
	 */
	private float mInitialMapZoom = 0;
	
	/**
	 * Used both for the Intent wrapped in singleUpatePI and for the IntentFilter, so the location
	 * broadcast reaches singleUpdateReceiver.
	 */
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.bririnex.astra.SINGLE_LOCATION_UPDATE_ACTION";
	/**
	 * When non-null, receives each fix after it has been stored.
	 */
	protected LocationListener locationListener;
	/**
	 * Created by requestGeolocalization and removed again in the receiver and in onDestroy.
	 */
	protected PendingIntent singleUpatePI;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.installation_localization, container, false);
        mView.findViewById(R.id.manualLocBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// On OK, the coordinates are read back from the active installation in preferences
				// rather than from the dialog, and the marker is moved there.
				Util.showManualPositionPopup(InstallationLocalizationFragment.this.getActivity(), mCallback, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//repositioning marker on map
						LatLng mapPoint = new LatLng(AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().getUserLatitude(), AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().getUserLongitude());
						positioningMarkerOnMap(mapPoint);
						
					}
				}, null, args);
			}
		});
        
		Typeface externalFont = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD));
        
        ((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(externalFont);
        ((TextView)mView.findViewById(R.id.leftBtn)).setTypeface(externalFont);
        ((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(externalFont);

        mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back to SECURITY1 and passes this screen as the origin.
				mCallback.navigateTo(BaseFragment.NavigationItem.SECURITY1, BaseFragment.NavigationItem.INSTALLATION_LOCALIZATION);
			}
		});
        mView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//show next	
				
				AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).calculateEmplacement();
				// calculateEmplacement runs before the saved-location check; without a saved
				// location an OK popup with loc_missing_text is shown instead. onSwipeToNext
				// repeats this logic.
				if (AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).isLocationSaved()){
					//enable satellites and adjustment
					mCallback.enableAdjustemtView();
					
					mCallback.navigateTo(BaseFragment.NavigationItem.INSTALLATION_ARVIEW, BaseFragment.NavigationItem.INSTALLATION_LOCALIZATION);
				}else{
					Bundle args = new Bundle();
					args.putString(Util.AstraDialogFragment.INFO_OK_ARGUMENT, InstallationLocalizationFragment.this.getString(R.string.loc_missing_text));
					Util.showOkPopup(InstallationLocalizationFragment.this.getActivity(), mCallback, null, null, args);
				}
			}
		});
        
        // A failure is only logged, and view creation continues with the map set up regardless.
        try {
        	MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        	Log.e("### Need to update or install Google Play Services app. " + e.getMessage());
        }
        
        mMapView = (MapView)mView.findViewById(R.id.map);
        // MapView needs the fragment lifecycle forwarded: onCreate here, onResume in onResume,
        // onPause in onPause, onDestroy in onDestroy.
        mMapView.onCreate(savedInstanceState);
        
        setUpMapIfNeeded(mView);
        
        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        //pull keyboard if it's visible
        mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Util.hideKeyboard(getActivity(), mView);
				// Returning false leaves the touch unconsumed, so child views still receive it.
				return false;
			}
		});

		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step1));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
		
		//Enable locate the user automatically
    	if (Util.isDeviceOnline(getActivity())){

    		// The consent popup appears only while this flag is unset, and the flag is set right
    		// after showing it. Later resumes therefore go through the stored yes/no answer,
    		// whichever button was pressed.
    		if (!AppPreferenceManager.getInstance(getActivity()).isGeolocalizationPopupShow()){
    			
    			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    			DialogFragment newFragment = AcceptLocalizationDialogFragment.newInstance(getActivity(), new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					
    					// The fix is requested before acceptance is stored, so a failure here
    					// still records acceptance afterwards.
    					requestGeolocalization();
    					
    					AppPreferenceManager.getInstance(getActivity()).setGeolocalizationAccepted(true);
    				}
    			}, new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					AppPreferenceManager.getInstance(getActivity()).setGeolocalizationAccepted(false);
    				}
    			});
    			
    			newFragment.show(ft, AcceptLocalizationDialogFragment.class.getName());
    			
    			AppPreferenceManager.getInstance(getActivity()).setGeolocalizationPopupShowed(true);
    			
    			Log.d("Showing accept localization popup.");
    			
    		}else{
    			// A declined consent does nothing. An accepted one requests a fix if GPS is on, or
    			// otherwise offers to open the location settings.
    			if (AppPreferenceManager.getInstance(getActivity()).isGeolocalizationAccepted()){
    				
    				if (isGpsEnabled()){
    					requestGeolocalization();
    				}else{
    					Bundle args = new Bundle();
    					args.putString(Util.AstraDialogFragment.INFO_OK_ARGUMENT, getResources().getString(R.string.error_gps_text));
    					Util.showConfirmPopup(getActivity(), mCallback, new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							Log.d("OK");
    							enableLocationSettings();
    						}
    					}, 
    					new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							Log.d("NO");
    						}
    					}, args);
    				}
    			}
    		}
    		
    		// The map is resumed in both the online and offline branches.
    		mMapView.onResume();
    	}else{
    		// Offline: a confirm popup offers to open the device settings, and no location is
    		// requested.
    		Bundle args = new Bundle();
			args.putString(Util.AstraDialogFragment.INFO_OK_ARGUMENT, getResources().getString(R.string.error_wifi_text));
			Util.showConfirmPopup(getActivity(), mCallback, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("OK");
					enableWirelessSettings();
				}
			}, 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("NO");
				}
			}, args);
			mMapView.onResume();
    	}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		Log.d("InstallationLocalizationFragment onPause...");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Util.hideKeyboard(getActivity(), mView);
	}
	
	@Override
	public void onDestroy() {
		
		Log.d("Shutdown gps for this app.");
		
		Log.d("onDestroy...");
		
		// The MapView is destroyed first; then the pending update and the receiver are released.
		// unregisterReceiver throws when the receiver is not registered (it unregisters itself in
		// onReceive, and it is registered only by requestGeolocalization), and that exception is
		// caught and logged.
		mMapView.onDestroy();
		
	    try {
	    	if (singleUpatePI != null){
				mLocationManager.removeUpdates(singleUpatePI);
			}
	    	
	    	
			// singleUpdateReceiver is assigned at declaration and never reassigned, so this check
			// does not skip the call.
			if (singleUpdateReceiver != null){
				getActivity().unregisterReceiver(singleUpdateReceiver);
			}
		} catch (Exception e) {
			Log.e("Error remove gps update. " + e.getMessage());
		}
	    
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only starts async loading; mMap is filled later by onMapReady.
	 */
	private void setUpMapIfNeeded(View inflatedView) {
		Log.d("Setup Map if needed.");
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			
            MapView mapView = (MapView)inflatedView.findViewById(R.id.map);
            mapView.getMapAsync(this);
            
		}
	}
	
	/**
	 * Replaces the marker at point, sets a coordinate snippet, and moves the camera. Any
	 * exception, including a null mMap before the map is ready, is caught and logged.
	 */
	private void positioningMarkerOnMap(LatLng point){
		
		try{
			
			Log.d("Start positionating on map.");
			
	        // Strictly positive values are north/east; zero and negative values are labelled
	        // south/west.
	        String latitudeUnitStr = (point.latitude > 0 ? getString(R.string.cardinal_north) + getString(R.string.grade_sign) : getString(R.string.cardinal_south) + getString(R.string.grade_sign));
	        String longitudeUnitStr =  (point.longitude > 0 ? getString(R.string.cardinal_east) + getString(R.string.grade_sign) : getString(R.string.cardinal_west) + getString(R.string.grade_sign)); 

			if (mPositionMarker != null){
				mPositionMarker.remove();
			}
			
	        mPositionMarker = mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.loc_map_position_text)));
	        mPositionMarker.setVisible(true);
	        
	        // Longitude comes before latitude, each with two decimals, formatted in the default
	        // locale, e.g. "2.35 E°  48.86 N°" if the strings are E and °.
	        String strPosition = String.format("%.2f %s  %.2f %s", point.longitude, longitudeUnitStr, point.latitude, latitudeUnitStr);
	        mPositionMarker.setPosition(point);
	        mPositionMarker.setSnippet(strPosition);
	        mPositionMarker.showInfoWindow();
	        
	        // The first call finds 0 and uses zoom 12; later calls keep the camera's current zoom.
	        if (mInitialMapZoom > 0){
	            mInitialMapZoom = mMap.getCameraPosition().zoom;
	        }else{
	        	mInitialMapZoom = 12;
	        }
	        
	        // The centre is shifted north by 0.056 - (zoom - 1) * 0.004 degrees: at zoom 12 that
	        // is 0.012, at zoom 15 it is 0, and above 15 the shift turns south.
	        LatLng centerLatLng = new LatLng(point.latitude + (0.056 - (mInitialMapZoom -1) * 0.004), point.longitude);
	        // Jumps to the shifted centre, then animates the zoom to the same level over 2000 ms.
	        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, mInitialMapZoom));
	        mMap.animateCamera(CameraUpdateFactory.zoomTo(mInitialMapZoom), 2000, null);
	        
	        Log.d("Finish positionating on map.");
			
		}catch(Exception ex){
			Log.e("Error positionating on map. " + ex.getMessage());
		}
	}
	
	/**
	 * Chooses the decimal separator by the presence of a comma: "8,048770" is parsed with the
	 * French locale and "8.048770" with the US one, both giving 8.04877. Empty or null input and
	 * ParseException both surface as NumberFormatException.
	 */
	private double parseDouble(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            throw new NumberFormatException("Number string can't be empty or null");
        }
        java.text.NumberFormat format;
        if (numStr.contains(",")) {
            // values like: 8,048770
            // parse here comma-separated format
            format = java.text.NumberFormat.getInstance(Locale.FRANCE);
        } else {
            // values like: 8.048770
            // parse here dot-separated format
            format = java.text.NumberFormat.getInstance(Locale.US);
        }
        try {
            // NumberFormat.parse stops at the first character it cannot use, so trailing text is
            // ignored.
            return format.parse(numStr).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }
	
	/**
	 * Registers the receiver and asks for one fine-accuracy fix delivered to singleUpatePI. Any
	 * exception shows a popup offering the location settings.
	 */
	private void requestGeolocalization(){
		
		try{
			Criteria criteria = new Criteria();
        	criteria.setAccuracy(Criteria.ACCURACY_FINE);
            
            Intent singleIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same
            // PendingIntent.
            singleUpatePI = PendingIntent.getBroadcast(getActivity(), 0, singleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            IntentFilter filter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
            // Registered before the permission check, so it stays registered even when no fix is
            // requested.
            getActivity().registerReceiver(singleUpdateReceiver, filter);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	// On API 23+ without fine-location permission, no fix is requested and no popup is
            	// shown.
            	if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            		mLocationManager.requestSingleUpdate(criteria, singleUpatePI);
            	}
            } else {
            	mLocationManager.requestSingleUpdate(criteria, singleUpatePI);
            	
            	// permission is automatically granted on sdk<23 upon installation
            }
            
            
		}catch(Exception ex){
			
			Log.e("Error request location. " + ex.getMessage());
			
			Bundle args = new Bundle();
			args.putString(Util.AstraDialogFragment.INFO_OK_ARGUMENT, "Enable GPS provider");
			Util.showConfirmPopup(getActivity(), mCallback, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("OK");
					enableLocationSettings();
				}
			}, 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("NO");
				}
			}, args);
			
		}
	}
	
	protected BroadcastReceiver singleUpdateReceiver = new  BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				
				// Unregisters first, so only the first broadcast is handled.
				context.unregisterReceiver(singleUpdateReceiver);
	            // A missing extra or location throws here; the catch logs it, and the marker and
	            // stored values stay unchanged.
	            Location location = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
	            Log.d(location.toString());
				
	            //refresh map location
				LatLng mapPoint = new LatLng(location.getLatitude(), location.getLongitude());
				positioningMarkerOnMap(mapPoint);
				
				// A fix marks the position as non-manual and overwrites the stored
				// latitude/longitude before recalculating.
				AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setLocationManual(false);
				//GPS load
				AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setUserLatitude(location.getLatitude());
				AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setUserLongitude(location.getLongitude());
	            
				//update local values
				AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).calculateEmplacement();
				
				if (locationListener != null && location != null){
					locationListener.onLocationChanged(location);
				}
				
				// turn off provider
				mLocationManager.removeUpdates(singleUpatePI);
			}catch(Exception e){
				Log.e("Error onReceive location uptade intent. " + e.getMessage());
			}
		}
		
	};
	
	private boolean isGpsEnabled(){
		
		if (mLocationManager != null){
			return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);		
		}
		
		return false;
	}
	
	private void enableLocationSettings() {
	    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    startActivity(settingsIntent);
	}
	
	private void enableWirelessSettings(){
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
	    startActivity(intent);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		
		//map is ready
        if (mMap != null) {
            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					
					
					// A long press sets the manual flag but writes only the temporary manual
					// coordinates, not userLatitude/userLongitude.
					AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setLocationManual(true);
					AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setUserTemporalManualLatitude(point.latitude);
					AppPreferenceManager.getInstance(InstallationLocalizationFragment.this.getActivity()).getActiveInstallation().setUserTemporalManualLongitude(point.longitude);
					
					Log.d("OnMapLongClickListener... " + String.format("Lat: %f, Lon: %f", point.latitude, point.longitude));
					
					positioningMarkerOnMap(point);
				}
            	
            });
            
            // Zoom buttons are hidden; gestures still zoom.
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
        
	}

	/**
	 * Swiping back does nothing on this screen.
	 */
	@Override
	public void onSwipeToBack() {
		
		
	}

	@Override
    public void onSwipeToNext() {
        // Same gate as the right button: recalculate, then go on only with a saved location.
        AppPreferenceManager.getInstance(getActivity()).calculateEmplacement();
        if (AppPreferenceManager.getInstance(getActivity()).isLocationSaved()){
                      mCallback.enableAdjustemtView();
                      mCallback.navigateTo(BaseFragment.NavigationItem.INSTALLATION_ARVIEW, BaseFragment.NavigationItem.INSTALLATION_LOCALIZATION);
        }else{
        	Bundle args = new Bundle();
        	args.putString(Util.AstraDialogFragment.INFO_OK_ARGUMENT, getString(R.string.loc_missing_text));
        	Util.showOkPopup(getActivity(), mCallback, null, null, args);
        }
	}


}
