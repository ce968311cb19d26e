/*
 * Runs the splash screen through its permission request with every permission granted. It then
 * prints the visible texts of its window and of the dialog shown last, for a person to read rather
 * than for an assertion.
 */
package com.bririnex.astra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.astra.gui.SplashActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher would, grants what it asks for as the system dialog would, and
 * prints what the screen then shows. Run it by name: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        System.out.println("Asks for: " + Arrays.toString(request.requestedPermissions));
        // The permissions become held by the application, and the activity then gets the result
        // callback with every entry PERMISSION_GRANTED, in the order requested.
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Running the looper lets work posted by the callback happen before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Splash screen:");
        print(splash.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog:");
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Depth-first walk: a TextView, which includes buttons and edit fields, prints only while
        // shown, and a hidden one is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
