/*
 * Shows the tips screen that sits between the AR view and the level tool in the installation flow.
 * Both header buttons and both swipe directions call the shared navigateTo, passing this screen's
 * item as the second argument: left or back goes to INSTALLATION_ARVIEW, right or next to
 * INSTALLATION_ADJLEVELTOOL. onCreateView inflates the layout, applies the fonts and hides the
 * second text. Each onResume logs a screen view and restarts the frame animation, whose end
 * listener fades that text in, and onPause stops the animation.
 */
package com.bririnex.astra.gui.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AnimationView;
import com.google.android.gms.analytics.HitBuilders;

public class InstallationAdjustLevelTipsFragment extends BaseFragment {

  /**
   * Kept as a field so the animation end listener created later in onResume can reveal it.
   */
  private TextView mSecoundInfoTxt;
  private AnimationView mAnimationView;
  private View mView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.installation_adjlev_tips, container, false);

    Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_HELVETICA_BOLD));

    ((TextView) mView.findViewById(R.id.headerTitle)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.leftBtn)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.rightBtn)).setTypeface(typeface);

    mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallback.navigateTo(NavigationItem.INSTALLATION_ARVIEW, NavigationItem.INSTALLATION_ADJLEVELTIPS);
      }
    });

    mView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTOOL, NavigationItem.INSTALLATION_ADJLEVELTIPS);
      }
    });

    Typeface boldtypeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_BOLD));
    TextView mainInfoTxt = (TextView) mView.findViewById(R.id.ialtTxt);
    mainInfoTxt.setTypeface(boldtypeface);

    mSecoundInfoTxt = (TextView) mView.findViewById(R.id.ialtTxt2);
    Typeface regulartypeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_REGULAR));
    mSecoundInfoTxt.setTypeface(regulartypeface);
    // Starts hidden and only appears once the animation has played to its end, so the text follows
    // the picture on every visit.
    mSecoundInfoTxt.setVisibility(View.INVISIBLE);

    // Held for onResume and onPause, which start and stop the animation each time the screen is
    // shown or left.
    mAnimationView = (AnimationView) mView.findViewById(R.id.instAdjTipsImg);

    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();

    getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step3a));
    getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    mAnimationView.setFps(150);

    AnimationView.AnimationListener animationListener = new AnimationView.AnimationListener() {

      @Override
      public void onAnimationStart() {

      }

      @Override
      public void onAnimationEnd() {
        // The end callback switches to the UI thread before touching the view, so the visibility
        // change happens there whichever thread reports the end.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The fade-in is attached before the text is made visible, so it plays as the view
            // appears.
            mSecoundInfoTxt.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mSecoundInfoTxt.setVisibility(View.VISIBLE);
          }
        });
      }
    };

    // The listener is set again on every resume, before the animation starts, so the end callback
    // is in place for the run that follows.
    mAnimationView.setAnimationListener(animationListener);
    mAnimationView.startAnimationWithResId(R.array.level_anim);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the start in onResume; coming back restarts the animation from the level_anim
    // frames, and the second text fades in again when it ends.
    mAnimationView.stopAnimation();
  }

  @Override
  public void onSwipeToNext() {
    mCallback.navigateTo(NavigationItem.INSTALLATION_ADJLEVELTOOL, NavigationItem.INSTALLATION_ADJLEVELTIPS);
  }

  @Override
  public void onSwipeToBack() {
    mCallback.navigateTo(NavigationItem.INSTALLATION_ARVIEW, NavigationItem.INSTALLATION_ADJLEVELTIPS);
  }
}
