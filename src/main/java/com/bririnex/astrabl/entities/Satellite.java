package com.bririnex.astrabl.entities;

/**
 * Plain mutable holder of a geostationary satellite. The longitude is in degrees east; azimuth and
 * elevation are the pointing angles calculated for the installation, 0 until set.
 */
public class Satellite {

    public double longitude;

    private float azimuth;
    private float elevation;

    /**
     * Getter of the longitude.
     * @return Longitude in degrees.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Getter of the azimuth.
     * @return Azimuth in degrees.
     */
    public float getAzimuth() {
        return azimuth;
    }

    /**
     * Setter of the azimuth.
     * @param azimuth Azimuth in degrees.
     */
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    /**
     * Getter of the elevation.
     * @return Elevation in degrees.
     */
    public float getElevation() {
        return elevation;
    }

    /**
     * Setter of the elevation.
     * @param elevation Elevation in degrees.
     */
    public void setElevation(float elevation) {
        this.elevation = elevation;
    }
}
