/*
 * Runs the launch screen: it shows the title texts in an asset font, asks for any missing camera,
 * storage and fine-location permissions, and then shows a privacy and policy dialog. onCreate
 * requests the permissions, or goes straight to moveToNextActivity when none is needed.
 * onRequestPermissionsResult also calls moveToNextActivity when every permission is granted, and
 * finishes the activity otherwise. Accepting the dialog calls startTimer, which opens
 * AstraMainActivity after three seconds. Declining finishes the activity.
 */
package com.bririnex.astra.gui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.fm.PrivacyAndPolicyDialogFragment;
import com.bririnex.phonetools.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * This class manages the splash screen. This activity will be show just after
 * the launcher.
 * </p>
 */
public class SplashActivity extends FragmentActivity {
    /**
     * Set by startTimer. onDestroy cancels and clears it so that a pending launch of the main
     * screen does not run after this activity is gone.
     */
    private Timer mTimer;
    private PrivacyAndPolicyDialogFragment mPrivacyPolicyDialog;

    /**
     * getPermissionLevel reports a denied permission by its index in this array, so the order of
     * entries decides which index is returned.
     */
    private String[] fPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        Log.initLogger(getApplicationContext());

        Typeface myTypeface = Typeface.createFromAsset(this.getResources().getAssets(),
                getString(R.string.FONT_REGULAR));
        TextView tv = (TextView) findViewById(R.id.splashTitleTxt);
        tv.setTypeface(myTypeface);
        tv = (TextView) findViewById(R.id.splashUrlTxt);
        tv.setTypeface(myTypeface);


        // The dialog is built once here but shown only by moveToNextActivity. The first listener
        // dismisses it and starts the three-second timer. The second listener dismisses it and
        // finishes the activity, so the main screen is never opened.
        mPrivacyPolicyDialog = PrivacyAndPolicyDialogFragment.newInstance(SplashActivity.this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startTimer();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });


        // The request is made only on API 23 or later and only when at least one permission is
        // denied. For example, with all three granted the level is -1 and the dialog is shown at
        // once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                getPermissionLevel() >= 0) {
            requestPermissions(fPermissions, 0);
        } else {
            moveToNextActivity();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    private void startTimer() {
        Log.d("Show splash...");


        // A fresh Timer is created on each call, and its task runs on the timer's background
        // thread.
        mTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            public void run() {
                Intent i = new Intent(getApplicationContext(), AstraMainActivity.class);
                startActivity(i);
                // close this activity
                finish();
                // Replaces the default transition of the startActivity call above with a fade out
                // of this screen and a fade in of the next.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
             }
        };

        // The single delay that keeps the splash on screen: the main activity opens 3000 ms after
        // the dialog is accepted.
        mTimer.schedule(timerTask, 3000L);
    }

    /**
     * Returns the index of the first denied entry in fPermissions, or -1. For example, with camera
     * granted and storage denied it returns 1. Below API 23 the loop is skipped and -1 is
     * returned.
     */
    public int getPermissionLevel() {
        // Runtime permission checks exist only on API 23 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (int i = 0; i < fPermissions.length; i++) {
                int p = checkSelfPermission(fPermissions[i]);
                if (p == PackageManager.PERMISSION_DENIED) {
                    return i;
                }

            }
        }
        return -1;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All permissions are checked again rather than reading grantResults, so a single denial
        // leads to finish.
        int level = getPermissionLevel();
        if (level < 0) {
            moveToNextActivity();

        } else {
            finish();
        }
    }
    private void moveToNextActivity() {
        Log.d("SplashActivity: fragment transaction.");
        // commitAllowingStateLoss lets the dialog be added even when the activity state has
        // already been saved, for example when the permission result arrives late, instead of
        // throwing.
        getSupportFragmentManager().beginTransaction().add(mPrivacyPolicyDialog, mPrivacyPolicyDialog.getTag()).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle b, PersistableBundle p) {
        super.onSaveInstanceState(b, p);
        Log.d("SplashActivity: onSaveInstanceState called.");
    }
}
