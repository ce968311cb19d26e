/*
 * Shows the inclination info step: the selected emplacement's polarization with two decimals and a
 * grade sign, an animated image, and links to the neighbouring steps. Back navigation depends on
 * how the flow was entered. When getAdjustNavItemFromMenu reports this screen, back leads to the
 * adjustment menu; otherwise it leads to the azimuth tool. Forward always leads to the success
 * step, and the animation runs only between onResume and onPause.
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
import com.bririnex.astra.gui.controls.AnimationView;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astrabl.entities.Emplacement;
import com.google.android.gms.analytics.HitBuilders;

public class AdjustInclinationInfoFragment extends BaseFragment {

	private AnimationView mAnimationView;
	private TextView mInclinationValue;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.adjust_incl_info, container, false);
		
		Typeface typefaceHelvetic = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD) );
        
		// init the header typeface
        ((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(typefaceHelvetic);
        ((TextView)mView.findViewById(R.id.leftBtn)).setTypeface(typefaceHelvetic);
        ((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(typefaceHelvetic);
        
        //init number value
		mInclinationValue = (TextView) mView.findViewById(R.id.adjInclNumberTxt);
		// read the polarization from the installation
		Emplacement empl = AppPreferenceManager.getInstance(getActivity()).getActiveInstallation().getSelectedEmplacement();
		// The polarization is read once, at view creation, and formatted like the other steps (for
		// example, 12.3 shows as "12.30" plus the grade sign). With no selected emplacement the
		// layout text stays.
		if(empl != null){
			mInclinationValue.setText(String.format("%.2f", empl.polarization) + getString(R.string.grade_sign));
		}
		
        //init left button
        mView.findViewById(R.id.leftBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If this step was opened from the menu, back returns to the menu instead of the
				// azimuth tool. onSwipeToBack repeats the same test, so button and swipe agree.
				if(mCallback.getAdjustNavItemFromMenu() == NavigationItem.ADJUST_INCLINATION_INFO){
					mCallback.navigateTo(NavigationItem.ADJUST_MENU, NavigationItem.ADJUST_INCLINATION_INFO);
				} else {
					mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_TOOL, NavigationItem.ADJUST_INCLINATION_INFO);
				}
			}
		});
        
        //init right button
        mView.findViewById(R.id.rightBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forward, by button or swipe, always goes to the success step.
				mCallback.navigateTo(NavigationItem.ADJUST_SUCCESS, NavigationItem.ADJUST_INCLINATION_INFO);
			}
		});
        
        Typeface typefaceBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));
        ((TextView)mView.findViewById(R.id.adjInclInfoNumberTxtHed)).setTypeface(typefaceBold);
		mInclinationValue.setTypeface(typefaceBold);
		
		Typeface typefaceRegular = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
		((TextView)mView.findViewById(R.id.adjInclInfoText2)).setTypeface(typefaceRegular);
		
		//init animation view
		mAnimationView = ((AnimationView)mView.findViewById(R.id.adjInclInfoImg));
        
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step6));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
		// Animation frames come from the inclination_anim array resource. Starting the animation
		// on each resume pairs with the stop in onPause, so it runs only while the fragment is
		// resumed.
		mAnimationView.startAnimationWithResId(R.array.inclination_anim);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAnimationView.stopAnimation();
	}
	
	@Override
	public void onSwipeToNext() {
		mCallback.navigateTo(NavigationItem.ADJUST_SUCCESS, NavigationItem.ADJUST_INCLINATION_INFO);
	}

	@Override
	public void onSwipeToBack() {
		// Same branch as the left button: the menu if the flow came from it, otherwise the azimuth
		// tool.
		if(mCallback.getAdjustNavItemFromMenu() == NavigationItem.ADJUST_INCLINATION_INFO){
			mCallback.navigateTo(NavigationItem.ADJUST_MENU, NavigationItem.ADJUST_INCLINATION_INFO);
		} else {
			mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_TOOL, NavigationItem.ADJUST_INCLINATION_INFO);
		}
	}	
}
