/*
 * Shows the elevation info step of the adjustment flow. It prints the selected emplacement's
 * elevation with two decimals and a grade sign, sets fonts on the header, buttons and body text,
 * and links to the neighbouring steps. Buttons and swipes lead to the same targets, and onResume
 * reports a screen view to the analytics tracker.
 */
package com.bririnex.astra.gui.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.JustifiedBoldTextView;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astrabl.entities.Emplacement;
import com.google.android.gms.analytics.HitBuilders;

public class AdjustElevationInfoFragment extends BaseFragment{
	
	private View mView;
	private TextView mElevationValue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.adjust_elevation_info, container, false);
		
		Typeface typefaceHelvetic = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD) );
        
		// init the header typeface
        ((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(typefaceHelvetic);
        ((TextView)mView.findViewById(R.id.leftBtn)).setTypeface(typefaceHelvetic);
        ((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(typefaceHelvetic);
        
        //init number value
		mElevationValue = (TextView) mView.findViewById(R.id.adjElevInfoNumberTxt);
		// read the elevation from the installation
		Emplacement empl = AppPreferenceManager.getInstance(getActivity()).getActiveInstallation().getSelectedEmplacement();
		// The elevation is read once, when the view is built; with no selected emplacement the
		// text keeps its layout default. For example, 32.456 shows as "32.46" plus the grade sign,
		// with the decimal separator taken from the default locale.
		if(empl != null){
			mElevationValue.setText(String.format("%.2f", empl.elevation) + getString(R.string.grade_sign));
		}
		
        //init left button
        mView.findViewById(R.id.leftBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back, by button or swipe, returns to the level tool step; the second argument
				// names this screen as the origin.
				mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTOOL, NavigationItem.ADJUST_ELEVATION_INFO);
			}
		});
        
        //init right button
        mView.findViewById(R.id.rightBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forward, by button or swipe, goes to the azimuth info step.
				mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_INFO, NavigationItem.ADJUST_ELEVATION_INFO);
			}
		});
        
        Typeface typefaceBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));
        ((TextView)mView.findViewById(R.id.adjElevInfoNumberTxtHed)).setTypeface(typefaceBold);
		// The body text is set in code from the string resource and given size 16 after the fonts
		// are applied.
		mElevationValue.setTypeface(typefaceBold);
		((JustifiedBoldTextView)mView.findViewById(R.id.adjElevInfoTx)).setText(getString(R.string.adjust_elevation_info_text));
		((JustifiedBoldTextView)mView.findViewById(R.id.adjElevInfoTx)).setTextSize(16);
        
		return mView;
	}
	
	@Override
	public void onSwipeToNext() {
		mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_INFO, NavigationItem.ADJUST_ELEVATION_INFO);
	}

	@Override
	public void onSwipeToBack() {
		mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTOOL, NavigationItem.ADJUST_ELEVATION_INFO);
	}	

	/**
	 * A screen view is reported on every resume, not only when the view is first created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step4));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}
}
