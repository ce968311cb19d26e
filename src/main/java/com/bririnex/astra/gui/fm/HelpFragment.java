/*
 * Shows the help page from a raw resource in an AstraWebView and catches every link tapped in it.
 * Links whose URL ends in 0, 1 or 2 open other screens of the app, one URL from resources opens an
 * external site and sends an analytics event, and any other URL goes to an external viewer. Each
 * screen view is tracked on resume.
 */
package com.bririnex.astra.gui.fm;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AstraWebView;
import com.google.android.gms.analytics.HitBuilders;

public class HelpFragment extends BaseFragment {

	private View mView;

	// UI
	private AstraWebView mInfoWebView;

	// EVENTS
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.help, container, false);

		// Set fonts
		Typeface typeFaceHelvetiaBold = Typeface.createFromAsset(
				getResources().getAssets(),
				getString(R.string.FONT_HELVETICA_BOLD));
		((TextView) mView.findViewById(R.id.headerTitle))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.rightBtn))
				.setTypeface(typeFaceHelvetiaBold);
		Typeface.createFromAsset(
				getResources().getAssets(), getString(R.string.FONT_BOLD));

		// WebView
		mInfoWebView = (AstraWebView) mView.findViewById(R.id.helpWv);
		// Passes the raw resource id of the help page to the web view.
		mInfoWebView.setResourceName(R.raw.help);
		mInfoWebView.setWebViewClient(new MyWebViewClient());

		return mView;
	}

	// PRIVATE CLASSES
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An empty bundle is sent with each in-app navigation.
			Bundle bundle = new Bundle();

			// Only the last character is checked, and in this order, so "page10" goes to SECURITY2
			// before the exact-URL check below is reached.
			if (url.endsWith("0")) {
				// Sets the main activity's tracking flag to false before going to the security
				// screen.
				getMainActivity().shouldTrackGA = false;
				mCallback.navigateTo(NavigationItem.SECURITY2,
						NavigationItem.HELP, bundle);
			}
			else if (url.endsWith("1")) {
				mCallback.navigateTo(NavigationItem.INSTALLATION_INFO,
						NavigationItem.HELP, bundle);
			} else if (url.endsWith("2")) {
				mCallback.navigateTo(NavigationItem.INSTALLATION_TIPS,
						NavigationItem.HELP, bundle);
			}
			else if (url.equalsIgnoreCase(getString(R.string.help_point7_url))) {
				// GOOGLE ANALITIC
				getAstraApplication().getDefaultTracker().send(
						new HitBuilders.EventBuilder()
								.setCategory(
										getString(R.string.google_analitics_category))
								.setAction(
										getString(R.string.google_analitics_action))
								.setLabel(getString(R.string.ga_annuarie_conceils)).build());

				Intent myIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.site_year_install_url)));
				startActivity(myIntent);
			} else {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(webIntent);
			}
			// Returning true stops the WebView from loading any link itself; each tap is handled
			// above.
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sets the tracker's screen name each time the screen comes back, then sends a screen view
		// hit.
		getAstraApplication().getDefaultTracker().setScreenName(
				getString(R.string.ga_conceils));
		getAstraApplication().getDefaultTracker().send(
				new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onSwipeToNext() {
	}
}
