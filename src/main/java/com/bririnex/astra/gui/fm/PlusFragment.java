/*
 * Builds a screen of five action buttons that each hand the user off to another app. Every button
 * first sends an analytics event with a shared category and action and its own label, then fires
 * an intent: an email chooser, a share chooser, the site URL, the store listing, or the
 * professional contact URL. The rating button relies on myStartActivity to fall back from the
 * store app to the store web page and then to a toast. The left header button asks the host to
 * navigate, and onResume reports a screen view each time the fragment resumes.
 */
package com.bririnex.astra.gui.fm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.installationparabole.R;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class PlusFragment extends BaseFragment {

    /**
     * The buttons are looked up once in onCreateView and kept in fields so their listeners can be
     * attached there.
     */
    private Button mContactBtn, mShareBtn, mInstallBtn, mVisitBtn, mRateBtn;
    private View mView;

	public PlusFragment() {

	}    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.plus, container, false);

		// The typeface is loaded from the app assets each time the view is created. The header
		// title and the right header button share it.
		Typeface tfHelveticaBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD));
		((TextView)mView.findViewById(R.id.headerTitle)).setTypeface(tfHelveticaBold);
		
		mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the host, through the callback held by the base class, to navigate; the two
				// navigation items are passed as they stand.
				mCallback.navigateTo(NavigationItem.INSTALLATION_LOCALIZATION, NavigationItem.HELP);
			}
		});
		
		((TextView)mView.findViewById(R.id.rightBtn)).setTypeface(tfHelveticaBold);
		
		mContactBtn = (Button)mView.findViewById(R.id.contactBtn);
		mShareBtn = (Button)mView.findViewById(R.id.shareBtn);
		mVisitBtn = (Button)mView.findViewById(R.id.visitBtn);
		mRateBtn = (Button)mView.findViewById(R.id.rateBtn);
		mInstallBtn = (Button)mView.findViewById(R.id.installBtn);
		
		
		// set listeners:
		
		mContactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
        		// Each button records its event before launching anything. The category and action
        		// are the same for all five buttons and only the label differs, so the reports can
        		// tell which button was pressed.
        		getAstraApplication().getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.google_analitics_category))
						.setAction(getString(R.string.google_analitics_action))
						.setLabel(getString(R.string.ga_plus_contact))
						.build());
				
		        // ACTION_SENDTO with a mailto: URI limits handlers to email apps. Subject and body
		        // start empty, and the chooser is titled with the contact string.
		        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
		        intent.putExtra(Intent.EXTRA_SUBJECT, "");
		        intent.putExtra(Intent.EXTRA_TEXT, "");
		        startActivity(Intent.createChooser(intent, getString(R.string.plus_contact)));				
			}
		});
		
		
		
		mShareBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
        		getAstraApplication().getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.google_analitics_category))
						.setAction(getString(R.string.google_analitics_action))
						.setLabel(getString(R.string.ga_plus_share))
						.build());
		        
        		Intent intent = new Intent(Intent.ACTION_SEND);
        		intent.setType("text/plain");
        		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        		// The share text is a string resource formatted with the store link, then parsed
        		// by Html.fromHtml so its markup arrives as styled text in EXTRA_TEXT.
        		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.share_content, getString(R.string.share_googleplay_link))));
        		startActivity(Intent.createChooser(intent, getString(R.string.plus_share)));
		        
			}
		});
		
		
		
		mVisitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

        		getAstraApplication().getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.google_analitics_category))
						.setAction(getString(R.string.google_analitics_action))
						.setLabel(getString(R.string.ga_plus_visit))
						.build());
        		

				// Opens the site URL in whichever app handles ACTION_VIEW for it, with no chooser.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url)));
				
				startActivity(intent);
			}
		});
		
		
		
		mRateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
        		getAstraApplication().getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.google_analitics_category))
						.setAction(getString(R.string.google_analitics_action))
						.setLabel(getString(R.string.ga_plus_notez))
						.build());
				
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		         
		        // Tries the market: scheme first. If no activity handles it, the same intent is
		        // retried with the web listing for this package id, and the toast appears only
		        // when both attempts fail.
		        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
		        if (!myStartActivity(intent)) {
		            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
		            if (!myStartActivity(intent)) {
		                Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
		            }
		        }
			}
		});
		
		mInstallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
        		getAstraApplication().getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.google_analitics_category))
						.setAction(getString(R.string.google_analitics_action))
						.setLabel(getString(R.string.ga_annuarie_plus))
						.build());
				

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url_contact_professional)));
				
				startActivity(intent);
				
			}
		});
		
		return mView;
	}
	
	/**
	 * Turns an ActivityNotFoundException into a false return, so callers can try another URI in
	 * order instead of catching the exception themselves.
	 */
	private boolean myStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * Builds a plain-text ACTION_SEND aimed at one installed handler chosen by name. It returns
	 * null when nothing handles plain-text sends, or when no handler's package or activity name
	 * contains type. The subject and text are attached only once a handler matches.
	 */
	private Intent getShareIntent(String type, String subject, String text) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
	    boolean found = false;
	    PackageManager packageManager = getActivity().getPackageManager();
	    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
	    if (resolveInfoList.isEmpty()) {
	    	return null;
	    }
		
	    for (ResolveInfo resInfo : resolveInfoList) {
	    	
	        // Only the candidate names are lowercased, so type must already be lowercase to match.
	        // The first match wins and is pinned with setPackage; for example, type "mail" matches
	        // a handler in package com.example.mail.
	        if (resInfo.activityInfo.packageName.toLowerCase().contains(type) ||
	                resInfo.activityInfo.name.toLowerCase().contains(type))
	        {
	        	
	            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	            intent.putExtra(Intent.EXTRA_TEXT, text);
	            intent.setPackage(resInfo.activityInfo.packageName);
	            found = true;
	            break;
	        }
	    }
	    
	    if (!found) {
	    	return null;
	    }
	    
	    return intent;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // This runs on every resume and not only on first creation, so each return to this screen
        // is counted again.
        getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_plus));
        getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSwipeToNext() {
		
	}
}
