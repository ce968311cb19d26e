package com.bririnex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astrabl.calculus.EmplacementCalc;
import com.bririnex.astrabl.entities.Emplacement;
import com.bririnex.astrabl.entities.Installation;
import com.bririnex.astrabl.entities.Satellite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The dish emplacement (azimuth, elevation, polarization) toward Astra 19.2°E and the saved position. */
public class EmplacementTest extends AppTestCase {

    private AppPreferenceManager prefs() {
        return AppPreferenceManager.getInstance(app);
    }

    /**
     * Independent look angles {azimuth, elevation} of a geostationary satellite, from Earth-centred
     * vectors (spherical Earth, orbit radius 6.612 Earth radii).
     */
    private static double[] lookAngles(double latDeg, double lonDeg, double satLonDeg) {
        double lat = Math.toRadians(latDeg), lon = Math.toRadians(lonDeg), sat = Math.toRadians(satLonDeg);
        double[] up = {Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
        double[] d = {6.612 * Math.cos(sat) - up[0], 6.612 * Math.sin(sat) - up[1], -up[2]};
        double east = -Math.sin(lon) * d[0] + Math.cos(lon) * d[1];
        double north = -Math.sin(lat) * Math.cos(lon) * d[0] - Math.sin(lat) * Math.sin(lon) * d[1] + Math.cos(lat) * d[2];
        double height = up[0] * d[0] + up[1] * d[1] + up[2] * d[2];
        return new double[] {(Math.toDegrees(Math.atan2(east, north)) + 360) % 360,
                Math.toDegrees(Math.atan2(height, Math.hypot(east, north)))};
    }

    private static String errorCode(Installation installation) {
        StringBuilder code = new StringBuilder();
        Emplacement emplacement = EmplacementCalc.calculateEmplacement(installation, code);
        assertEquals(code.toString(), "OK".equals(code.toString()), emplacement != null);
        return code.toString();
    }

    // Right after start (Astra 19.2°E selected by the application) a GPS position in Paris gives
    // the documented angles, which match an independent computation; the satellite gets them too.
    @Test
    public void parisEmplacementRightAfterStart() {
        installation().setUserLatitude(48.85);
        installation().setUserLongitude(2.35);
        prefs().calculateEmplacement();

        Emplacement emplacement = installation().getSelectedEmplacement();
        double[] expected = lookAngles(48.85, 2.35, 19.2);
        assertEquals(158.1, emplacement.azimuth, 0.05);
        assertEquals(31.6, emplacement.elevation, 0.05);
        assertEquals(expected[0], emplacement.azimuth, 1e-4);
        assertEquals(expected[1], emplacement.elevation, 1e-4);
        // LNB skew of -14.10° plus the code's 7.5° offset
        assertEquals(-6.60, emplacement.polarization, 0.01);

        Satellite astra = installation().getSelectedSatellites().get(0);
        assertEquals(19.2, astra.getLongitude(), 0);
        assertEquals(expected[0], astra.getAzimuth(), 1e-3);
        assertEquals(expected[1], astra.getElevation(), 1e-3);
    }

    // South of the equator the dish points north, on either side of the satellite's longitude.
    @Test
    public void southernHemisphereLooksNorth() {
        installation().setUserLatitude(-26.2);
        installation().setUserLongitude(28.05);
        prefs().calculateEmplacement();
        assertEquals(lookAngles(-26.2, 28.05, 19.2)[0], installation().getSelectedEmplacement().azimuth, 1e-4);

        installation().setUserLongitude(13.23);
        prefs().calculateEmplacement();
        assertEquals(lookAngles(-26.2, 13.23, 19.2)[0], installation().getSelectedEmplacement().azimuth, 1e-4);
    }

    // Error codes of the calculation for the first selected satellite; a failed calculation keeps
    // the emplacement selected before.
    @Test
    public void errorCodesAndFailedCalculationKeepsPreviousEmplacement() {
        Installation installation = installation();
        installation.setUserLatitude(48.85);
        installation.setUserLongitude(2.35);
        assertEquals("OK", errorCode(installation));
        prefs().calculateEmplacement();
        Emplacement paris = installation.getSelectedEmplacement();

        installation.setUserLatitude(0);
        assertEquals("WRONG_COORDINATES", errorCode(installation));
        prefs().calculateEmplacement();
        assertSame(paris, installation.getSelectedEmplacement());
        installation.setUserLatitude(48.85);

        installation.setSelectedSatellites(Collections.singletonList(new Satellite()));
        assertEquals("WRONG_SATELLITE_COORDINATES", errorCode(installation));
        installation.setSelectedSatellites(new ArrayList<Satellite>());
        assertEquals("EMPTY_LIST", errorCode(installation));
        installation.setSelectedSatellites(null);
        assertEquals("EMPTY_LIST", errorCode(installation));
        installation.setSelectedSatellites(Arrays.asList((Satellite) null));
        assertEquals("INTERNAL_ERROR", errorCode(installation));
    }

    // A manual position hides the GPS one (and counts as unsaved until it has coordinates), is the
    // one the emplacement uses, and the GPS position is back once manual mode is cleared.
    @Test
    public void manualPositionHidesGpsPosition() {
        Installation installation = installation();
        assertFalse(prefs().isLocationSaved());
        installation.setUserLatitude(48.85);
        installation.setUserLongitude(2.35);
        assertTrue(prefs().isGpsLocationDataSaved());
        assertFalse(prefs().isLocationManualDataSaved());

        installation.setLocationManual(true);
        assertFalse(prefs().isLocationSaved());
        installation.setUserTemporalManualLatitude(45.5);
        installation.setUserTemporalManualLongitude(6.25);
        assertTrue(prefs().isLocationManualDataSaved());
        assertFalse(prefs().isGpsLocationDataSaved());
        prefs().calculateEmplacement();
        assertEquals(lookAngles(45.5, 6.25, 19.2)[1], installation.getSelectedEmplacement().elevation, 1e-4);

        installation.setLocationManual(false);
        assertTrue(prefs().isGpsLocationDataSaved());
        assertEquals(48.85, installation.getUserLatitude(), 0);
    }
}
