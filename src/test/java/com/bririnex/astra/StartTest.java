/*
 * Drives SplashActivity through its runtime permission request and the privacy dialog that
 * follows. startSplash stands in for the system: it records grants on the shadow application and
 * feeds a matching results array to onRequestPermissionsResult. The tests then check the dialog,
 * the delayed launch of the main activity, survival across recreation, and that a denial or a No
 * finishes the splash.
 */
package com.bririnex.astra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.SplashActivity;
import com.cyrotor.installationparabole.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

    /** Answers the splash's permission request as the system dialog would. */
    private SplashActivity startSplash(boolean grantLocation) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Popped so that later getNextStartedActivity calls see only what the splash itself starts
        // after the answer.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // The three permissions must be requested in this order, because the results array below
        // answers them by position.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Camera and storage are always granted; location follows the flag.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                grantLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
        // The grants are also recorded on the shadow application, so any later permission check
        // agrees with the results array.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return splash;
    }

    // All granted, the privacy dialog shows; Yes opens the main activity 3 s later.
    @Test
    public void privacyAcceptedOpensMainActivityAfterThreeSeconds() throws Exception {
        SplashActivity splash = startSplash(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        click(dialog.findViewById(R.id.popupYesBtn));
        // Yes closes the dialog at once, but nothing is started yet.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Waiting 3500 ms passes the 3-second delay with a margin.
        waitAndIdle(3500);
        assertEquals(AstraMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // Recreated by the system while the privacy dialog shows, the splash keeps one working dialog.
    @Test
    public void recreatedSplashKeepsOneWorkingPrivacyDialog() {
        // With all three permissions granted before setup, the splash reaches the privacy dialog
        // without a request round.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate() replaces the activity instance; controller.get() below returns the new one.
        controller.recreate();
        idle();

        List<Fragment> dialogs = controller.get().getSupportFragmentManager().getFragments();
        // Exactly one fragment is allowed, so a duplicate privacy dialog would fail here. Its No
        // button must still finish the new instance.
        assertEquals(1, dialogs.size());
        click(dialogs.get(0).getView().findViewById(R.id.popupNoBtn));
        assertTrue(controller.get().isFinishing());
    }

    // A denied permission closes the app without the dialog; so does No in the dialog.
    @Test
    public void deniedPermissionOrRefusedPrivacyClosesTheApp() {
        SplashActivity denied = startSplash(false);
        assertTrue(denied.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        SplashActivity refused = startSplash(true);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popupNoBtn));
        assertTrue(refused.isFinishing());
        // After No, nothing may be started.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
