/*
 * Shows the azimuth-adjustment help screen, with an animation, text, and buttons and swipes that
 * move to the neighbouring steps of the flow. Every navigateTo call here passes ADJUST_AZIMUT_INFO
 * as the second argument to name this screen. onResume records an analytics screen view and starts
 * the animation, and onPause stops it, so the animation runs only while the fragment is resumed.
 */
package com.bririnex.astra.gui.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AnimationView;
import com.bririnex.astra.gui.controls.AstraWebView;
import com.google.android.gms.analytics.HitBuilders;

public class AdjustAzimuthInfoFragment extends BaseFragment {

    private View mView;

    private AnimationView mAnimationView;

    private AstraWebView mInfoWebView;


    public AdjustAzimuthInfoFragment() {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.adjust_azimut_info, container, false);

        Typeface helveticaBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_HELVETICA_BOLD));
        ((TextView) mView.findViewById(R.id.headerTitle)).setTypeface(helveticaBold);
        ((TextView) mView.findViewById(R.id.leftBtn)).setTypeface(helveticaBold);
        ((TextView) mView.findViewById(R.id.rightBtn)).setTypeface(helveticaBold);

        // Left goes back to the elevation help screen and right goes on to the azimuth tool;
        // onSwipeToNext does the same as right.
        mView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.navigateTo(NavigationItem.ADJUST_ELEVATION_INFO, NavigationItem.ADJUST_AZIMUT_INFO);
            }
        });

        mView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_TOOL, NavigationItem.ADJUST_AZIMUT_INFO);
            }
        });

        Typeface bold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));
        ((TextView) mView.findViewById(R.id.adjAzimInfoText1)).setTypeface(bold);

        Typeface regular = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
        ((TextView) mView.findViewById(R.id.adjAzimInfoText4)).setTypeface(regular);


        // Kept in a field because onResume and onPause start and stop it, which relies on
        // onCreateView having run first.
        mAnimationView = (AnimationView) mView.findViewById(R.id.adjAzimInfoImg);

        return mView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Send screen view.
        getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_step5a));
        // The screen name is set on the tracker before the hit is sent, since the hit reports the
        // tracker's current screen.
        getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // start animation view
        mAnimationView.startAnimationWithResId(R.array.azimuth_anim);
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop animation view
        mAnimationView.stopAnimation();

    }

    @Override
    public void onSwipeToNext() {
        mCallback.navigateTo(NavigationItem.ADJUST_AZIMUT_TOOL, NavigationItem.ADJUST_AZIMUT_INFO);
    }

    @Override
    public void onSwipeToBack() {
        // If the callback reports this screen as the item picked from the adjust menu, back
        // returns to the menu; otherwise it goes to the elevation help screen, like the left
        // button.
        if (mCallback.getAdjustNavItemFromMenu() == NavigationItem.ADJUST_AZIMUT_INFO)
            mCallback.navigateTo(NavigationItem.ADJUST_MENU, NavigationItem.ADJUST_AZIMUT_INFO);
        else
            mCallback.navigateTo(NavigationItem.ADJUST_ELEVATION_INFO, NavigationItem.ADJUST_AZIMUT_INFO);

    }
}
