/*
 * Shows the installation info screen. onCreateView sets the header and button fonts, replaces the
 * header title with the FROM argument when that string is not empty, and bolds the info heading.
 * onResume logs a screen view to the analytics tracker, and both swipe hooks are left empty.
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
import com.google.android.gms.analytics.HitBuilders;

public class InstallationInfoFragment extends BaseFragment {

  private View mView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.installation_info, container, false);

    Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_HELVETICA_BOLD));

    ((TextView) mView.findViewById(R.id.headerTitle)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.leftBtn)).setTypeface(typeface);
    ((TextView) mView.findViewById(R.id.rightBtn)).setTypeface(typeface);

    // Arguments must be set before the fragment is shown, since getString is called directly on
    // the returned bundle; a missing or empty FROM keeps the layout's own title.
    Bundle bundle = getArguments();
    String from = bundle.getString("FROM");

    if (!TextUtils.isEmpty(from)) {
      ((TextView) mView.findViewById(R.id.headerTitle)).setText(from);
    }

    Typeface boldtypeface = Typeface.createFromAsset(getResources().getAssets(),
        getString(R.string.FONT_BOLD));

    TextView instInfoHed = (TextView) mView.findViewById(R.id.instInfoHedTxt);
    instInfoHed.setTypeface(boldtypeface);

    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();

    getAstraApplication().getDefaultTracker().setScreenName(getString(R.string.ga_material));
    getAstraApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onSwipeToNext() {

  }

  @Override
  public void onSwipeToBack() {

  }
}
