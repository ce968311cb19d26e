package com.bririnex.astra.gui.fm;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;

/**
 * Framed-less, non-cancelable info popup with one button.
 */
public class ARInfoDialogFragment extends DialogFragment {

    DialogInterface.OnClickListener mButtonClick;

    private View mView;

    public static ARInfoDialogFragment newInstance(FragmentActivity activity, DialogInterface.OnClickListener listener) {

        ARInfoDialogFragment fragment = new ARInfoDialogFragment();

        // The listener lives only in this instance, not in the arguments, so a fragment the system
        // recreates has none; onCreate closes such a fragment.
        fragment.mButtonClick = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PopupArDialogTheme);
        // Back and outside touches cannot dismiss it, so the button is the only way out.
        setCancelable(false);
        // Recreated by the system, it has lost its listener and its screen shows a new one.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.popup_ar_info, container, false);


        Typeface typefaceBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));

        ((TextView) mView.findViewById(R.id.popupYesBtn)).setTypeface(typefaceBold);

        mView.findViewById(R.id.popupYesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not dismiss the dialog itself; the listener must. The fragment
                // id is passed as the "which" argument.
                if (mButtonClick != null)
                    mButtonClick.onClick(getDialog(), getId());
            }
        });


        return mView;

    }


}
