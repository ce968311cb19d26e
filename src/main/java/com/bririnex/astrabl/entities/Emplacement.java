package com.bririnex.astrabl.entities;

/**
 * Plain holder of the calculated pointing angles, in degrees. LNBPosition stays 0 until set.
 */
public class Emplacement {

    public double azimuth;
    public double elevation;
    public double polarization;
    public double LNBPosition;
}
