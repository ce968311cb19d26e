/*
 * Hosts one screen fragment at a time and moves between them on bottom-bar clicks, on screen
 * requests through IAppGlobalFacade and on swipes. Each touch reaches the shown fragment first;
 * touches nobody takes go to a gesture detector whose flings, like the swipe broadcasts from web
 * views, call the shown fragment's onSwipeToNext or onSwipeToBack, and that fragment picks the
 * destination. The private navigateTo keeps mCurrentView, mFromView and mCurrentFragment in step,
 * and the first screen shown in onCreate sets mCurrentFragment, which dispatchTouchEvent uses
 * without a null check.
 */
package com.bririnex.astra.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.fm.AdjustAzimuthInfoFragment;
import com.bririnex.astra.gui.fm.AdjustAzimuthToolFragment;
import com.bririnex.astra.gui.fm.AdjustElevationInfoFragment;
import com.bririnex.astra.gui.fm.AdjustInclinationInfoFragment;
import com.bririnex.astra.gui.fm.AdjustSuccessFragment;
import com.bririnex.astra.gui.fm.BaseFragment;
import com.bririnex.astra.gui.fm.BaseFragment.NavigationItem;
import com.bririnex.astra.gui.fm.HelpFragment;
import com.bririnex.astra.gui.fm.InstallationARViewFragment;
import com.bririnex.astra.gui.fm.InstallationAdjustLevelTipsFragment;
import com.bririnex.astra.gui.fm.InstallationAdjustLevelToolFragment;
import com.bririnex.astra.gui.fm.InstallationInfoFragment;
import com.bririnex.astra.gui.fm.InstallationLocalizationFragment;
import com.bririnex.astra.gui.fm.InstallationTipsFragment;
import com.bririnex.astra.gui.fm.PlusFragment;
import com.bririnex.astra.gui.fm.Security2Fragment;
import com.bririnex.astra.utils.Common;
import com.bririnex.phonetools.Log;

/**
 * Main screen: shows one screen (fragment) at a time above the bottom bar, and moves between them
 * on the screens' requests, the bottom bar and swipes.
 */
public class AstraMainActivity extends FragmentActivity implements IAppGlobalFacade {

	// A fling is a swipe with under 250 px of vertical drift, over 120 px of horizontal travel and
	// over 200 px/s of horizontal speed, as in AstraWebView.
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Cleared by the Help screen before it opens the security page.
	 */
	public boolean shouldTrackGA = true;

	/**
	 * Passed as "from" by each bottom-bar click, so it must name the screen on show when the click
	 * happens.
	 */
	private NavigationItem mCurrentView = NavigationItem.ZERO_POS;
	private NavigationItem mFromView;
	/**
	 * Set only by the Adjustment entry of the bottom bar and never cleared here, so once that
	 * entry is tapped it keeps ADJUST_ELEVATION_INFO.
	 */
	private NavigationItem mAdjustNavItemFromMenu;
	private BaseFragment mCurrentFragment;
	private GestureDetector mGestureDetector;

	/**
	 * Swipes on the web views, which keep their touches, arrive as local broadcasts.
	 */
	private final BroadcastReceiver mSwipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// SWIPE_LEFT moves to the next screen; the only other registered action, SWIPE_RIGHT,
			// moves back.
			swipe(Common.SWIPE_LEFT.equals(intent.getAction()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		bindNavItem(R.id.navInstallationBtn, NavigationItem.INSTALLATION_LOCALIZATION);
		bindNavItem(R.id.navSatellitesBtn, NavigationItem.INSTALLATION_ARVIEW);
		bindNavItem(R.id.navAdjustBtn, NavigationItem.ADJUST_ELEVATION_INFO);
		bindNavItem(R.id.navHelpBtn, NavigationItem.HELP);
		bindNavItem(R.id.navPlusBtn, NavigationItem.PLUS);

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling from x 500 to 300 with 40 px of vertical drift at 800 px/s passes all
				// three checks and, as 500 > 300, goes to the next screen.
				if (e1 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
						|| Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY
						|| Math.abs(e1.getX() - e2.getX()) <= SWIPE_MIN_DISTANCE) {
					return false;
				}
				// right to left goes to the next screen
				swipe(e1.getX() > e2.getX());
				return true;
			}
		});

		IntentFilter filter = new IntentFilter(Common.SWIPE_LEFT);
		filter.addAction(Common.SWIPE_RIGHT);
		// Local broadcasts stay inside the app; this registration is undone in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mSwipeReceiver, filter);

		// The first screen appears without animation, coming from ZERO_POS.
		navigateTo(NavigationItem.INSTALLATION_LOCALIZATION, NavigationItem.ZERO_POS, false);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSwipeReceiver);
		super.onDestroy();
	}

	/**
	 * mCurrentFragment is set by the navigateTo at the end of onCreate, before any touch can
	 * arrive.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The shown screen sees each touch first.
		return mCurrentFragment.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	/**
	 * Called only with the touches that no view took.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public void navigateTo(NavigationItem to, NavigationItem from) {
		// The public overloads default to no arguments and an animated move.
		navigateTo(to, from, null, true);
	}

	@Override
	public void navigateTo(NavigationItem to, NavigationItem from, Bundle bundle) {
		navigateTo(to, from, bundle, true);
	}

	@Override
	public void navigateTo(NavigationItem to, NavigationItem from, boolean animated) {
		navigateTo(to, from, null, animated);
	}

	@Override
	public NavigationItem getFromView() {
		return mFromView;
	}

	@Override
	public NavigationItem getAdjustNavItemFromMenu() {
		return mAdjustNavItemFromMenu;
	}

	@Override
	public void enableAdjustemtView() {
		findViewById(R.id.navSatellitesBtn).setEnabled(true);
		findViewById(R.id.navAdjustBtn).setEnabled(true);
	}

	/**
	 * Replaces the shown screen. A screen later in the NavigationItem order slides in from the
	 * right, an earlier one from the left. Items without a screen are only logged.
	 */
	private void navigateTo(NavigationItem to, NavigationItem from, Bundle bundle, boolean animated) {
		// When no screen matches, the method returns before any field changes, so the previous
		// screen stays current for touches and swipes.
		BaseFragment fragment = createFragment(to);
		if (fragment == null) {
			Log.e("No screen for " + to);
			return;
		}
		// Several screens read their arguments without a null check.
		fragment.setArguments(bundle != null ? bundle : new Bundle());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animated) {
			// Equal ordinals, such as a bottom-bar tap on the screen already shown, also slide in
			// from the right; the outgoing screen gets no exit animation (0).
			ft.setCustomAnimations(to.ordinal() >= from.ordinal() ? R.anim.slide_in_right
					: android.R.anim.slide_in_left, 0);
		}
		// commitAllowingStateLoss lets the replace happen even after the activity state has been
		// saved, such as from a late broadcast.
		ft.replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();

		// The next bottom-bar click reports this screen as "from", and swipes now reach the new
		// fragment.
		mFromView = from;
		mCurrentView = to;
		mCurrentFragment = fragment;
	}

	private BaseFragment createFragment(NavigationItem item) {
		switch (item) {
			case INSTALLATION_LOCALIZATION:
				return new InstallationLocalizationFragment();
			case INSTALLATION_ARVIEW:
				return new InstallationARViewFragment();
			case INSTALLATION_ADJLEVELTIPS:
				return new InstallationAdjustLevelTipsFragment();
			case INSTALLATION_ADJLEVELTOOL:
				return new InstallationAdjustLevelToolFragment();
			case ADJUST_ELEVATION_INFO:
				return new AdjustElevationInfoFragment();
			case ADJUST_AZIMUT_INFO:
				return new AdjustAzimuthInfoFragment();
			case ADJUST_AZIMUT_TOOL:
				return new AdjustAzimuthToolFragment();
			case ADJUST_INCLINATION_INFO:
				return new AdjustInclinationInfoFragment();
			case ADJUST_SUCCESS:
				return new AdjustSuccessFragment();
			case INSTALLATION_INFO:
				return new InstallationInfoFragment();
			case INSTALLATION_TIPS:
				return new InstallationTipsFragment();
			case HELP:
				return new HelpFragment();
			case PLUS:
				return new PlusFragment();
			// Both security items open the same screen.
			case SECURITY1:
			case SECURITY2:
				return new Security2Fragment();
			// Items without a screen, such as ZERO_POS, return null and are only logged by
			// navigateTo.
			default:
				return null;
		}
	}

	private void bindNavItem(final int viewId, final NavigationItem item) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Adjustment entry records its item, so getAdjustNavItemFromMenu tells
				// screens the adjust flow was opened from the bottom bar.
				if (viewId == R.id.navAdjustBtn) {
					mAdjustNavItemFromMenu = item;
				}
				// mCurrentView is read at click time, not when the listener is bound.
				navigateTo(item, mCurrentView);
			}
		});
	}

	/**
	 * The activity knows no screen order: the shown fragment chooses the target, as the Satellites
	 * screen goes next to INSTALLATION_ADJLEVELTIPS and back to INSTALLATION_LOCALIZATION.
	 */
	private void swipe(boolean toNext) {
		if (toNext) {
			mCurrentFragment.onSwipeToNext();
		} else {
			mCurrentFragment.onSwipeToBack();
		}
	}
}
