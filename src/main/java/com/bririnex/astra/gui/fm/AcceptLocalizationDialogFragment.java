/*
 * Shows a frameless yes/no popup for accepting localization and passes each button press to a
 * listener supplied by the caller. newInstance stores the two listeners and onCreate sets the
 * style and closes a recreated instance. onCreateView inflates the layout, applies the bold font
 * and wires each button to its own listener.
 */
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

public class AcceptLocalizationDialogFragment extends DialogFragment
{

    private View mView;

    DialogInterface.OnClickListener mPositiveButtonClick;
    DialogInterface.OnClickListener mNegativeButtonClick;

    public static AcceptLocalizationDialogFragment newInstance(FragmentActivity activity, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {

        AcceptLocalizationDialogFragment fragment = new AcceptLocalizationDialogFragment();
        // Listeners are kept only on this instance and are not saved in arguments. After the
        // system recreates the fragment they are null, and onCreate closes it.
        fragment.mPositiveButtonClick =  positiveListener;
        fragment.mNegativeButtonClick =  negativeListener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PopupDialogTheme);
        // Back presses and outside touches don't close the popup, so the two buttons are the only
        // way to reach the caller.
        setCancelable(false);
        // Recreated by the system, it has lost its listeners, so it closes instead of blocking the
        // screen.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.popup_accept_localization, container, false);

        // The font is loaded from assets again on every view creation, and its file name comes
        // from a string resource.
        Typeface typefaceBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));

        ((TextView) mView.findViewById(R.id.popupYesBtn)).setTypeface(typefaceBold);
        ((TextView) mView.findViewById(R.id.popupNoBtn)).setTypeface(typefaceBold);
        ((TextView) mView.findViewById(R.id.txtMinInvitationCount)).setTypeface(typefaceBold);

        // Both buttons pass this fragment's dialog and its id as the which argument, not a button
        // constant. Callers therefore can't tell yes from no by that argument, which is why each
        // button has its own listener.
        mView.findViewById(R.id.popupYesBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPositiveButtonClick != null)
                    mPositiveButtonClick.onClick(getDialog(), getId());
            }
        });

        mView.findViewById(R.id.popupNoBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mNegativeButtonClick != null)
                    mNegativeButtonClick.onClick(getDialog(), getId());
            }
        });

        return mView;

    }


}
