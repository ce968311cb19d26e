package com.bririnex.astrabl.entities;

import com.bririnex.astrabl.calculus.EmplacementCalc;
import com.bririnex.phonetools.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Process-wide singleton holding the user's location and selections. Every caller of getInstance
 * shares and mutates the same fields.
 */
public class Installation {

    public static String KEY_CALLED_FROM_CALCULS        = "CALLED_FROM_CALCULS";
    public static String KEY_CALLED_FROM_PRECAUTIONS    = "CALLED_FROM_PRECAUTIONS";
    public static String KEY_IS_ELEVATION               = "IS_ELEVATION";

    private double                  userLatitude;
    private double                  userLongitude;
    private double                  userTemporalManualLatitude;
    private double                  userTemporalManualLongitude;
    private String                  userCountryCode;
    private double                  userAltitude;
    private boolean                 isLocationManual;
    private Antenna                 selectedAnntena;
    private Emplacement             selectedEmplacement;
    private List<Satellite>         selectedSatellites;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Installation     instance;


    /**
     * Class initializer.
     */
    private Installation() {

        // build instance
        setUserLatitude(0);
        setUserLongitude(0);
        setUserAltitude(0);

        setUserTemporalManualLatitude(0);
        setUserTemporalManualLongitude(0);

        // The antenna starts null, and resetInstance never clears it, so it survives resets.
        selectedAnntena = null;
        selectedEmplacement = null;
        selectedSatellites = null;

        setUserTemporalManualLatitude(0);
        setUserTemporalManualLongitude(0);
        setLocationManual(false);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Installation getInstance(){

        if (instance == null){
            instance = new Installation();
        }

        return instance;
    }

    /**
     * Reset the instance object.
     * @return The instance object.
     */
    public Installation resetInstance() {

        // Clears location, country code, emplacement, satellites and the manual-location state.
        // The selected antenna is deliberately left as it was.
        setUserLatitude(0);
        setUserLongitude(0);
        setUserCountryCode(null);
        setUserAltitude(0);

        setSelectedEmplacement(null);
        setSelectedSatellites(null);

        setLocationManual(false);
        setUserTemporalManualLatitude(0);
        setUserTemporalManualLongitude(0);

        // Returns the shared instance so calls can be chained.
        return instance;
    }

    /**
     * Reset the calculated emplacement.
     * @return The instance object.
     */
    public Installation resetCalculus() {
        // Only the emplacement is cleared; location, antenna and satellites stay.
        setSelectedEmplacement(null);
        return instance;
    }

    /**
     * Setter of selectedAnntena attribute.
     * @param selectedAnntena The selected antenna.
     */
    public void setSelectedAnntena(Antenna selectedAnntena) {
        this.selectedAnntena = selectedAnntena;
    }

    /**
     * Getter of selectedAnntena attribute.
     * @return The selected antenna.
     */
    public Antenna getSelectedAnntena() {
        return selectedAnntena;
    }

    /**
     * Setter of selectedEmplacement attribute.
     * @param selectedEmplacement The selected emplacement.
     */
    public void setSelectedEmplacement(Emplacement selectedEmplacement) {
        this.selectedEmplacement = selectedEmplacement;
    }

    /**
     * Getter of selectedEmplacement attribute.
     * @return The selected emplacement.
     */
    public Emplacement getSelectedEmplacement() {
        return selectedEmplacement;
    }

    /**
     * Setter of the user latitude at installation.
     * @param userLatitude user latitude
     */
    public void setUserLatitude(double userLatitude) {
        this.userLatitude = userLatitude;
    }

    /**
     * Getter of the user latitude.
     * @return User latitude.
     */
    public double getUserLatitude() {
        // While manual location is on, the temporary manual latitude is returned. setUserLatitude
        // then has no visible effect until the flag is cleared.
        return isLocationManual ? userTemporalManualLatitude : userLatitude;
    }

    /**
     * Setter of the user longitude at installation.
     * @param userLongitude user longitude
     */
    public void setUserLongitude(double userLongitude) {
        this.userLongitude = userLongitude;
    }

    /**
     * Getter of the user longitude.
     * @return User longitude.
     */
    public double getUserLongitude() {
        // Same switch as getUserLatitude, using the temporary manual longitude.
        return isLocationManual ? userTemporalManualLongitude : userLongitude;
    }

    /**
     * Setter of the user country code at installation.
     * @param userCountryCode user country code
     */
    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    /**
     * Getter of the user country code.
     * @return User country code.
     */
    public String getUserCountryCode() {
        return userCountryCode;
    }

    /**
     * Getter of the user altitude at installation.
     * @return user altitude at installation.
     */
    public double getUserAltitude() {
        return userAltitude;
    }

    /**
     * Setter of the user altitude at installation.
     * @param userAltitude user altitude
     */
    public void setUserAltitude(double userAltitude) {
        this.userAltitude = userAltitude;
    }


    /**
     * Setter of the selected satellites.
     * @param selectedSatellites Selected satellites.
     */
    public void setSelectedSatellites(Collection<Satellite> selectedSatellites) {

        // validate parameter
        if (selectedSatellites == null) {
            // A null argument clears the selection, so getSelectedSatellites can return null.
            this.selectedSatellites = null;
            return;
        }

        // add provided list
        this.selectedSatellites = null;
        // Copies into a new list, so later changes to the caller's collection are not seen. The
        // Satellite objects themselves are shared.
        this.selectedSatellites = new ArrayList<Satellite>(selectedSatellites);
    }

    /**
     * Getter of the selected satellites.
     * @return Selected satellites.
     */
    public List<Satellite> getSelectedSatellites() {
        // Returns the internal list itself, or null when nothing is selected. Changes made through
        // it affect this instance.
        return selectedSatellites;
    }

    /**
     * Setter for the temporal latitude of manual user location.
     * @param latitude The latitude to be set.
     */
    public void setUserTemporalManualLatitude(double latitude) {
        this.userTemporalManualLatitude = latitude;
    }

    /**
     * Setter for the temporal longitude of manual user location.
     * @param longitude The longitude to be set.
     */
    public void setUserTemporalManualLongitude(double longitude) {
        this.userTemporalManualLongitude = longitude;
    }

    /**
     * Getter of the flag indicating if user location has been manually seted.
     * @return flag indicating if user location has been manually seted.
     */
    public boolean isLocationManual() {
        return isLocationManual;
    }
    /**
     * Setter of the flag indicating if user location has been manually seted.
     * @param isLocationManual The flag to be set.
     */
    public void setLocationManual(boolean isLocationManual) {
        this.isLocationManual = isLocationManual;
    }

    /**
     * Calculate emplacement for a specific satellite index.
     * @param index Index of the satellite.
     * @param errorMessage Error message.
     */
    public void calculateEmplacementForSatelliteIndex(int index, StringBuilder errorMessage) {

        // calculate the user emplacement
        Emplacement userEmplacement = EmplacementCalc.calculateEmplacement(this, errorMessage);
        // Requires a non-null satellite list with index in range, or the second calculation
        // throws. Both calculations write to the same errorMessage.
        Log.d("ErrorCode: " + errorMessage.toString());
        // A null result keeps whatever emplacement was selected before.
        if (userEmplacement != null) {
            setSelectedEmplacement(userEmplacement);
            Log.d("Emplacement Elevation: " + userEmplacement.elevation);
            Log.d("Emplacement Azimuth: " + userEmplacement.azimuth);
            Log.d("Emplacement Iclination: " + userEmplacement.LNBPosition);
        }


        // calculate the emplacement for the provided satellite
        Emplacement satelliteEmplacement = EmplacementCalc.calculateEmplacement(this, getSelectedSatellites().get(index).getLongitude(), errorMessage);
        if (satelliteEmplacement != null) {
            // Results are narrowed to float and written onto the satellite inside the selected
            // list.
            getSelectedSatellites().get(index).setAzimuth((float) satelliteEmplacement.azimuth);
            getSelectedSatellites().get(index).setElevation((float) satelliteEmplacement.elevation);
        }
    }
}
