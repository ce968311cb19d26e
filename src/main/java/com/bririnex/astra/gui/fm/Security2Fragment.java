/*
 * Displays the security information page, with a custom web view loading the raw security
 * resource. The header title can be replaced by the caller's "FROM" argument, and each resume
 * reports a security screen view to analytics. Both swipe handlers are empty, so swiping has no
 * effect on this screen.
 */
package com.bririnex.astra.gui.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AstraWebView;
import com.google.android.gms.analytics.HitBuilders;

public class Security2Fragment extends BaseFragment {

	private AstraWebView mInfoWebView;
	private View mView;

	public Security2Fragment() {
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.security2, container, false);
		
		Typeface tfHelveticaBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD));
		((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(tfHelveticaBold);

		// getArguments() must not be null, so this fragment has to be created with an arguments
		// bundle. A missing or empty FROM value leaves the layout's own title in place.
		String from = getArguments().getString("FROM");
		if (!TextUtils.isEmpty(from)) {
			((TextView)mView.findViewById(R.id.headerTitle)).setText(from);
		}		
		
		((TextView)mView.findViewById(R.id.leftBtn)).setTypeface(tfHelveticaBold);
		((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(tfHelveticaBold);
		
		mInfoWebView = (AstraWebView)mView.findViewById(R.id.secTxt2);
		// The page content is supplied to the web view as the raw resource id R.raw.security
		// rather than as a URL.
		mInfoWebView.setResourceName(R.raw.security);
		
		return mView;
	}

	@Override
	public void onSwipeToNext() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
        getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_security));
        getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());        
	}


	@Override
	public void onSwipeToBack() {
		
	}

}
