/*
 * Shows installation tips from a raw resource in a scrollable AstraWebView, optionally titled by
 * the caller. The back button and a back swipe both return to mCallback.getFromView() with a false
 * flag, while a forward swipe does nothing. Text and title sizes depend on screen density, and
 * each resume sends an analytics screen view.
 */
package com.bririnex.astra.gui.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AstraWebView;
import com.google.android.gms.analytics.HitBuilders;

public class InstallationTipsFragment extends BaseFragment {
	
	private AstraWebView mInfoWebView;
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.installation_tips, container, false);
        
		Typeface externalFont = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD));
        
        ((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(externalFont);
        ((TextView)mView.findViewById(R.id.leftBtn)).setTypeface(externalFont);
        ((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(externalFont);
        
        //change title if necessary
        String fromFragment = getArguments().getString("FROM");
        
        // getArguments() must be non-null here; an empty or missing FROM keeps the layout's title.
        if (!TextUtils.isEmpty(fromFragment)){
        	((TextView)mView.findViewById(R.id.headerTitle)).setText(fromFragment);
        }
        
        mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to whichever screen opened this one, not to a fixed step.
				mCallback.navigateTo(mCallback.getFromView(), BaseFragment.NavigationItem.INSTALLATION_TIPS, false);
			}
		});
        
        ((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(externalFont);

        mInfoWebView = (AstraWebView)mView.findViewById(R.id.installTipsWv);
        mInfoWebView.setScrollEnabled(true);
        mInfoWebView.setResourceName(R.raw.installation_tips);
        
        float screenDensityInDPI = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        
        // Screens up to DENSITY_HIGH (240 dpi) get text 12 and title 13, denser screens 13 and 14.
        if (screenDensityInDPI <= DisplayMetrics.DENSITY_HIGH){
        	mInfoWebView.setTextSize(12);
            mInfoWebView.setTitleSize(13);
        }else{
        	mInfoWebView.setTextSize(13);
            mInfoWebView.setTitleSize(14);
        }
        
		return mView;
	}

	@Override
	public void onSwipeToBack() {
		//show preview
        mCallback.navigateTo(mCallback.getFromView(), BaseFragment.NavigationItem.INSTALLATION_TIPS, false);
	}

	/**
	 * No next step from this screen.
	 */
	@Override
    public void onSwipeToNext() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step2_from_conceils));
		getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}
}
