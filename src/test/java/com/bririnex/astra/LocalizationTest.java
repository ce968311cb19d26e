package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.fm.AcceptLocalizationDialogFragment;
import com.bririnex.astra.gui.fm.InstallationARViewFragment;
import com.bririnex.astra.gui.fm.InstallationLocalizationFragment;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astra.utils.Util;
import com.cyrotor.installationparabole.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The localization screen: consent popup, GPS fix, long press, manual entry, error popups, Next. */
public class LocalizationTest extends AppTestCase {

    private AppPreferenceManager prefs() {
        return AppPreferenceManager.getInstance(app);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static GoogleMap map(AstraMainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) shown(activity).getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The one marker not removed. */
    private static Marker marker(AstraMainActivity activity) {
        List<Marker> live = new ArrayList<>();
        for (Marker m : map(activity).getMarkers()) {
            if (!m.isRemoved()) live.add(m);
        }
        assertEquals(1, live.size());
        return live.get(0);
    }

    /** The app's Util popups, oldest first. */
    private static List<DialogFragment> popups(AstraMainActivity activity) {
        List<DialogFragment> list = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (Util.AstraDialogFragment.class.getName().equals(f.getTag())) list.add((DialogFragment) f);
        }
        return list;
    }

    private static Fragment consentPopup(AstraMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(AcceptLocalizationDialogFragment.class.getName());
    }

    private static View openManualEntry(AstraMainActivity activity) {
        click(shown(activity).getView().findViewById(R.id.manualLocBtn));
        return popups(activity).get(0).getView();
    }

    private void simulateFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** Long press on the map, (dx, dy) px from its centre, sent through the activity. */
    private static void longPress(AstraMainActivity activity, float dx, float dy) {
        View mapView = shown(activity).getView().findViewById(R.id.map);
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        float x = at[0] + mapView.getWidth() / 2f + dx;
        float y = at[1] + mapView.getHeight() / 2f + dy;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Checks the single popup's text, presses its Yes and returns the action of the started activity. */
    private static String confirmYes(AstraMainActivity activity, int textId) {
        List<DialogFragment> shownPopups = popups(activity);
        assertEquals(1, shownPopups.size());
        View popup = shownPopups.get(0).getView();
        assertEquals(activity.getString(textId), text(popup, R.id.popupConfirmTxt));
        click(popup.findViewById(R.id.popupYesBtn));
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    // Consent popup, Yes: acceptance stored, a fix is requested; the fix places the marker and is
    // stored as a GPS position, clearing a manual one.
    @Test
    public void consentYesThenGpsFixPlacesMarkerAndStoresGpsPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        installation().setLocationManual(true);
        installation().setUserTemporalManualLatitude(45.5);
        installation().setUserTemporalManualLongitude(6.25);
        AstraMainActivity activity = Robolectric.buildActivity(AstraMainActivity.class).setup().get();
        idle();

        click(consentPopup(activity).getView().findViewById(R.id.popupYesBtn));
        assertNull(consentPopup(activity));
        assertTrue(prefs().isGeolocalizationAccepted());

        simulateFix(48.85, 2.35);
        assertEquals("2.35 E°  48.85 N°", marker(activity).getSnippet());
        assertEquals(48.85, marker(activity).getPosition().latitude, 1e-9);
        assertTrue(prefs().isGpsLocationDataSaved());
        assertEquals(48.85, installation().getUserLatitude(), 1e-9);
        assertEquals(2.35, installation().getUserLongitude(), 1e-9);
    }

    // Recreated by the system, the screen keeps no consent popup whose buttons do nothing.
    @Test
    public void recreatedConsentPopupDoesNotBlock() {
        ActivityController<AstraMainActivity> controller = Robolectric.buildActivity(AstraMainActivity.class).setup();
        idle();
        controller.recreate();
        idle();
        assertNull(consentPopup(controller.get()));
    }

    // Consent popup, No: refusal stored, no fix requested, and the popup is not shown on the next start.
    @Test
    public void consentNoIsStoredAndNotAskedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AstraMainActivity> first = Robolectric.buildActivity(AstraMainActivity.class).setup();
        idle();
        click(consentPopup(first.get()).getView().findViewById(R.id.popupNoBtn));
        assertNull(consentPopup(first.get()));
        assertFalse(prefs().isGeolocalizationAccepted());
        first.pause().stop().destroy();

        AstraMainActivity second = Robolectric.buildActivity(AstraMainActivity.class).setup().get();
        idle();
        assertNull(consentPopup(second));
        assertTrue(popups(second).isEmpty());
        assertTrue(shadowOf(locationManager()).getLocationUpdatePendingIntents().isEmpty());
    }

    // Accepted consent: a later start requests a fix when the GPS provider is on; when it is off,
    // a popup whose Yes opens the location settings.
    @Test
    public void acceptedConsentRequestsFixOrOffersLocationSettings() {
        prefs().setGeolocalizationAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startMain();
        assertEquals(1, shadowOf(locationManager()).getLocationUpdatePendingIntents().size());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AstraMainActivity activity = startMain();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, confirmYes(activity, R.string.error_gps_text));
    }

    // No active network: a popup whose Yes opens the settings.
    @Test
    public void offlineOffersSettings() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AstraMainActivity activity = startMain();
        assertEquals(Settings.ACTION_SETTINGS, confirmYes(activity, R.string.error_wifi_text));
    }

    // A long press on the map stores a manual position and moves the single marker there.
    @Test
    public void longPressStoresManualPositionAndMovesMarker() {
        AstraMainActivity activity = startMain();
        longPress(activity, 30, -30);
        Marker first = marker(activity);
        longPress(activity, -40, 20);
        Marker second = marker(activity);

        assertTrue(first.isRemoved());
        assertTrue(prefs().isLocationManualDataSaved());
        assertEquals(installation().getUserLatitude(), second.getPosition().latitude, 1e-9);
        assertEquals(installation().getUserLongitude(), second.getPosition().longitude, 1e-9);
        assertNotEquals(first.getPosition().longitude, second.getPosition().longitude, 1e-6);
    }

    // Manual entry with either decimal mark: stored as a manual position, popup closed, marker moved.
    @Test
    public void manualEntryStoresManualPositionAndMovesMarker() {
        AstraMainActivity activity = startMain();
        View entry = openManualEntry(activity);
        ((EditText) entry.findViewById(R.id.editManualLat)).setText("45,5");
        ((EditText) entry.findViewById(R.id.editManualLong)).setText("6.25");
        click(entry.findViewById(R.id.popupValiderBtn));

        assertTrue(popups(activity).isEmpty());
        assertTrue(prefs().isLocationManualDataSaved());
        assertEquals(45.5, installation().getUserLatitude(), 1e-9);
        assertEquals(6.25, installation().getUserLongitude(), 1e-9);
        assertEquals("6.25 E°  45.50 N°", marker(activity).getSnippet());
    }

    // Manual entry errors: a missing value, an out-of-range value that reached the field, then a
    // lone minus sign, each shows its message over the entry popup and nothing is stored; the
    // entry corrected afterwards is stored and still moves the marker.
    @Test
    public void manualEntryErrorsShowMessageOverEntryUntilCorrected() {
        AstraMainActivity activity = startMain();
        View entry = openManualEntry(activity);
        EditText lat = entry.findViewById(R.id.editManualLat);
        ((EditText) entry.findViewById(R.id.editManualLong)).setText("6.25");

        click(entry.findViewById(R.id.popupValiderBtn));
        List<DialogFragment> shownPopups = popups(activity);
        assertEquals(2, shownPopups.size());
        assertEquals(activity.getString(R.string.loc_missing_text), text(shownPopups.get(1).getView(), R.id.popopOkTxt));
        click(shownPopups.get(1).getView().findViewById(R.id.popupOkBtn));

        for (TextWatcher watcher : new ArrayList<>(shadowOf(lat).getWatchers())) {
            lat.removeTextChangedListener(watcher);
        }
        lat.setText("95");
        click(entry.findViewById(R.id.popupValiderBtn));
        shownPopups = popups(activity);
        assertEquals(2, shownPopups.size());
        assertEquals(entry, shownPopups.get(0).getView());
        assertEquals(activity.getString(R.string.loc_no_valid_text), text(shownPopups.get(1).getView(), R.id.popopOkTxt));
        click(shownPopups.get(1).getView().findViewById(R.id.popupOkBtn));

        lat.setText("-");
        click(entry.findViewById(R.id.popupValiderBtn));
        shownPopups = popups(activity);
        assertEquals(2, shownPopups.size());
        assertEquals(activity.getString(R.string.loc_no_valid_text), text(shownPopups.get(1).getView(), R.id.popopOkTxt));
        assertFalse(installation().isLocationManual());
        assertFalse(prefs().isLocationSaved());
        click(shownPopups.get(1).getView().findViewById(R.id.popupOkBtn));

        lat.setText("45.5");
        click(entry.findViewById(R.id.popupValiderBtn));
        assertTrue(popups(activity).isEmpty());
        assertEquals("6.25 E°  45.50 N°", marker(activity).getSnippet());
    }

    // Entry field rules: partial numbers are kept, text that is malformed or out of range is
    // replaced by the previous text (latitude within ±90, longitude within ±180).
    @Test
    public void entryFieldsKeepPartialNumbersAndRefuseTheRest() {
        View entry = openManualEntry(startMain());
        EditText lat = entry.findViewById(R.id.editManualLat);
        EditText lon = entry.findViewById(R.id.editManualLong);
        for (String kept : new String[] {"-", "12.", "45,5", "-90"}) {
            lat.setText(kept);
            assertEquals(kept, lat.getText().toString());
        }
        for (String refused : new String[] {"91", "1234", "1.23456", "abc"}) {
            lat.setText("45");
            lat.setText(refused);
            assertEquals(refused, "45", lat.getText().toString());
        }
        lon.setText("-179,5");
        assertEquals("-179,5", lon.getText().toString());
        lon.setText("181");
        assertEquals("-179,5", lon.getText().toString());
    }

    // Next: without a saved position the "missing" popup shows and the screen stays; with one the
    // emplacement is computed, Satellites and Adjustment are enabled and the AR screen opens.
    @Test
    public void nextNeedsSavedPositionThenOpensSatellitesScreen() {
        AstraMainActivity activity = startMain();
        click(shown(activity).getView().findViewById(R.id.rightBtn));
        assertEquals(activity.getString(R.string.loc_missing_text), text(popups(activity).get(0).getView(), R.id.popopOkTxt));
        assertTrue(shown(activity) instanceof InstallationLocalizationFragment);
        assertFalse(activity.findViewById(R.id.navSatellitesBtn).isEnabled());

        installation().setUserLatitude(48.85);
        installation().setUserLongitude(2.35);
        click(shown(activity).getView().findViewById(R.id.rightBtn));
        assertEquals(31.6, installation().getSelectedEmplacement().elevation, 0.05);
        assertTrue(activity.findViewById(R.id.navSatellitesBtn).isEnabled());
        assertTrue(activity.findViewById(R.id.navAdjustBtn).isEnabled());
        assertTrue(shown(activity) instanceof InstallationARViewFragment);
    }
}
