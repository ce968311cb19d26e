/*
 * Runs the live level screen of the installation flow: while resumed it listens to the
 * accelerometer orientation provider and forwards each pitch and roll reading to the LevelView,
 * and holds a partial wake lock. onResume creates the provider, starts listening when supported,
 * acquires the lock and resets the level, while onPause stops listening and releases the lock, so
 * each resume must be followed by its pause. The level view is hidden in onStop and shown again by
 * the base class's animation-end hook or by onResume after an earlier pause. A static reference to
 * the latest created instance lets other code reach its provider.
 */
package com.bririnex.astra.gui.fm;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.thirdparty.level.config.Provider;
import com.bririnex.astra.thirdparty.level.orientation.Orientation;
import com.bririnex.astra.thirdparty.level.orientation.OrientationListener;
import com.bririnex.astra.thirdparty.level.orientation.OrientationProvider;
import com.bririnex.astra.thirdparty.level.view.LevelView;
import com.google.android.gms.analytics.HitBuilders;

public class InstallationAdjustLevelToolFragment extends BaseFragment implements OrientationListener {

  private View mView;
  private LevelView mLevelView;
  /**
   * Becomes true at the first onPause and stays true; it tells onResume that onStop may have
   * hidden the level, so it must be shown again.
   */
  private boolean mIsOnPause = false;

  private PowerManager.WakeLock wakeLock;
  private OrientationProvider provider;

  /**
   * Set in onCreateView to the most recently created instance and read by the static getters
   * below.
   */
  private static InstallationAdjustLevelToolFragment CONTEXT;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.installation_adjlev_tool, container, false);

    final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_HELVETICA_BOLD));

    ((TextView) mView.findViewById(R.id.headerTitle)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.leftBtn)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.rightBtn)).setTypeface(typeface);

    mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTIPS, NavigationItem.INSTALLATION_ADJLEVELTOOL);
      }
    });

    mView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallback.navigateTo(NavigationItem.ADJUST_ELEVATION_INFO, NavigationItem.INSTALLATION_ADJLEVELTOOL);
      }
    });

    CONTEXT = this;
    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();

    getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step3b));
    getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    // valueOf on the ACCELEROMETER constant's own name returns that same constant, so the
    // accelerometer provider is always used; a provider is fetched again on every resume.
    provider = Provider.valueOf(
        Provider.ACCELEROMETER.toString()).getProvider(getActivity());

    // Listening only starts when the sensor is supported; onPause checks isListening so it does
    // not stop a provider that never started.
    if (provider.isSupported()) {
      provider.startListening(this);
    }

    PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    // The class name serves as the lock's tag; the lock is acquired on each resume and released in
    // the matching onPause, so an acquire without that release would leave it held.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    wakeLock.acquire();

    mLevelView = (LevelView) mView.findViewById(R.id.levelView);
    // Draws the level in TOP orientation with zero pitch and roll before the first sensor reading
    // arrives.
    mLevelView.onOrientationChanged(Orientation.TOP, 0F, 0F);

    if (mIsOnPause) {
      mLevelView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onAnimationEnded() {
    mLevelView = (LevelView) mView.findViewById(R.id.levelView);
    mLevelView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPause() {
    super.onPause();

    if (provider.isListening()) {
      provider.stopListening();
    }

    mIsOnPause = true;
    wakeLock.release();
  }

  @Override
  public void onStop() {
    super.onStop();
    mLevelView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onSwipeToNext() {
    mCallback.navigateTo(NavigationItem.ADJUST_ELEVATION_INFO, NavigationItem.INSTALLATION_ADJLEVELTOOL);
  }

  @Override
  public void onSwipeToBack() {
    mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTIPS, NavigationItem.INSTALLATION_ADJLEVELTOOL);
  }

  @Override
  public void onOrientationChanged(Orientation orientation, float pitch, float roll) {
    mLevelView.onOrientationChanged(orientation, pitch, roll);
  }

  @Override
  public void onCalibrationReset(boolean calibrationSupported) {
  }

  @Override
  public void onCalibrationSaved(boolean calibrationSupported) {
  }

  public static InstallationAdjustLevelToolFragment getContextFm() {
    return CONTEXT;
  }

  /**
   * Only usable after onCreateView and onResume have run on some instance; before that either the
   * instance or its provider is null.
   */
  public static OrientationProvider getProvider() {
    return getContextFm().provider;
  }
}
