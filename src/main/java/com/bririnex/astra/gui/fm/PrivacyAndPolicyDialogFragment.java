/*
 * Shows a frameless privacy-policy popup that cannot be cancelled, whose yes and no buttons
 * forward to the listeners handed to newInstance. The listeners live only in fields and not in the
 * arguments bundle, so an instance recreated by the system has none and dismisses itself in
 * onCreate. A button click does not close the dialog here; what happens next is left to the
 * supplied listener.
 */
package com.bririnex.astra.gui.fm;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;

public class PrivacyAndPolicyDialogFragment extends DialogFragment{

	private View mView;

	DialogInterface.OnClickListener mPositiveButtonClick, mNegativeButtonClick;

	/**
	 * Either listener may be null, in which case the matching button does nothing when clicked.
	 */
	public static PrivacyAndPolicyDialogFragment newInstance(FragmentActivity activity, DialogInterface.OnClickListener positiveButtonClick, DialogInterface.OnClickListener negativeButtonClick) {
		
		PrivacyAndPolicyDialogFragment f = new PrivacyAndPolicyDialogFragment();
		
		f.mPositiveButtonClick = positiveButtonClick;
		f.mNegativeButtonClick = negativeButtonClick;
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle takes effect only when called before the dialog is built, which is why it runs
		// here. setCancelable(false) keeps back presses and outside taps from closing the popup,
		// so one of the two buttons must be used.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PopupDialogTheme);

		setCancelable(false);
		// Recreated by the system, it has lost its listeners and the splash shows a new one.
		if (savedInstanceState != null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.popup_privacy_policy, container, false);
		
		Typeface tfArialBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));
		((TextView)mView.findViewById(R.id.popupYesBtn)).setTypeface(tfArialBold);
		((TextView)mView.findViewById(R.id.popupNoBtn)).setTypeface(tfArialBold);
		((TextView)mView.findViewById(R.id.txtPrivacyPolicyLine1)).setTypeface(tfArialBold);
		((TextView)mView.findViewById(R.id.txtPrivacyPolicyLine2)).setTypeface(tfArialBold);
        
        // Make links work.
		((TextView)mView.findViewById(R.id.txtPrivacyPolicyLine1)).setMovementMethod(LinkMovementMethod.getInstance());
		
		mView.findViewById(R.id.popupYesBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPositiveButtonClick != null) {
					// The listener gets this fragment's id as its which argument, not a
					// DialogInterface button constant. Each button therefore needs its own
					// listener for the caller to tell them apart.
					mPositiveButtonClick.onClick(getDialog(), getId());
				}
			}
		});

		mView.findViewById(R.id.popupNoBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mNegativeButtonClick != null) {
					mNegativeButtonClick.onClick(getDialog(), getId());
				}				
			}
		});

		return mView;
	}

}
