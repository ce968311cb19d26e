/*
 * Builds a plain Satellite whose longitude is the shared Astra constant, as a new object on each
 * call.
 */
package com.bririnex.astra.utils;

import com.bririnex.astrabl.entities.Satellite;

public class AstraSatellite extends Satellite {

	public static final Satellite getInstance() {
		Satellite satellite = new Satellite();
		satellite.longitude = com.bririnex.astrabl.utils.Common.ASTRA_LONGITUDE;
		return satellite;
	}
}
