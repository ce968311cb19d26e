/*
 * Base class of the app's screens. It keeps each fragment instance across configuration changes
 * and requires the hosting activity to implement IAppGlobalFacade, which subclasses use through
 * mCallback to navigate. It also loads transition animations and forwards their start, end and
 * repeat events to hooks that subclasses can override, and it gives no-op swipe handlers by
 * default.
 */
package com.bririnex.astra.gui.fm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bririnex.astra.gui.AstraApplication;
import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.IAppGlobalFacade;

public class BaseFragment extends Fragment {
	// PROPERTIES
	public IAppGlobalFacade mCallback;
	public enum NavigationItem { ZERO_POS, INSTALLATION_LOCALIZATION, INSTALLATION_ARINFO, INSTALLATION_ARVIEW,
								INSTALLATION_ADJLEVELINFO, INSTALLATION_ADJLEVELTIPS, INSTALLATION_ADJLEVELTOOL, INSTALLATION_ADJLEVELSTEPS,
								ADJUST_MENU, ADJUST_ELEVATION_INFO, ADJUST_ELEVATION_TOOL, ADJUST_AZIMUT_INFO, ADJUST_AZIMUT_TOOL, 
								ADJUST_INCLINATION_INFO, ADJUST_INCLINATION_TIPS, ADJUST_SUCCESS, INSTALLATION_INFO, HELP, SECURITY1, SECURITY2, GLOSSARY,
								PLUS, INSTALLATION_TIPS};
	public enum Anim {NONE, FORWARD, BACKWARD};
	
	// EVENTS 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object is kept when the activity is recreated, so its fields survive
		// rotation and onCreate and onDestroy are not called then.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	 
	@Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	 
	    try {
	        // Check if we have the callback functions from the main Activity
	        // (that implements AppGlobalFacade)
	        mCallback = (IAppGlobalFacade) activity;
	    } catch (ClassCastException e) {
	        // Fails at attach time with the activity's name, so a host without the facade is
	        // reported at once and not at the first navigation.
	        throw new ClassCastException(activity.toString()
	                + " must implement AppGlobalFacade.");
	    }
	}
	
	@Override
	public Animation onCreateAnimation (int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// The superclass returns null by default, so the animation is loaded from the resource id
		// passed in, which lets a listener be attached to it.
		if(anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		// With no animation, the hooks below are never called for this transition.
		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					BaseFragment.this.onAnimationEnded();

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					BaseFragment.this.onAnimationRepeated();
				}

				@Override
				public void onAnimationStart(Animation animation) {
					BaseFragment.this.onAnimationStarted();
				}

			});
		}
		return anim;
	}
	
	// PUBLIC METHODS 
	public void onSwipeToBack() {
		// default no-op 
	}
	
	public void onSwipeToNext() {
		// default no-op 
	}
	
	public AstraMainActivity getMainActivity() {
		return (AstraMainActivity)getActivity();
	}
	
	public AstraApplication getAstraApplication() {
		// Depends on getMainActivity, so it only works while the fragment is attached to an
		// AstraMainActivity.
		return (AstraApplication)(getMainActivity().getApplication());
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	public Object onRetainNonConfigurationInstance() {
		return null;
	}
	
	// PROTECTED METHODS
	protected void onAnimationStarted() { }
	
	protected void onAnimationEnded() { }

	protected void onAnimationRepeated() { }
}
