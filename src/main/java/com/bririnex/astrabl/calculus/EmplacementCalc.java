/*
 * Turns an installation's user latitude and longitude and a satellite longitude into dish azimuth,
 * elevation and polarization angles in degrees, stored in an Emplacement. The first
 * calculateEmplacement checks the selected satellite list and passes the first satellite's
 * longitude to the second, which does the geometry and calls getPolarization. Each outcome is
 * reported by appending a code to the caller's StringBuilder, which is never cleared, and every
 * failure returns null.
 */
package com.bririnex.astrabl.calculus;

import com.bririnex.astrabl.entities.Emplacement;
import com.bririnex.astrabl.entities.Installation;
import com.bririnex.astrabl.utils.Common;
import com.bririnex.phonetools.Log;

public class EmplacementCalc {

	/**
	 * Only the first selected satellite is used. An empty or null list, a satellite longitude of
	 * exactly 0, or any caught exception such as a null installation gives null with the matching
	 * code.
	 */
	public static Emplacement calculateEmplacement(Installation installation,
			StringBuilder errorCode) {
		try {

			if (installation.getSelectedSatellites() == null
					|| installation.getSelectedSatellites().size() == 0) {
				errorCode.append(Common.ErrorCode.EMPTY_LIST);
				return null;
			}

			if (installation.getSelectedSatellites().get(0).longitude == 0) {
				errorCode.append(Common.ErrorCode.WRONG_SATELLITE_COORDINATES);
				return null;
			}

			double satelliteLongitude = installation.getSelectedSatellites()
					.get(0).longitude;

			Log.d("Sat Long Degrees: "
					+ installation.getSelectedSatellites().get(0).longitude
					+ " -- Sat Long Radians: " + satelliteLongitude);
			return EmplacementCalc.calculateEmplacement(installation,
					satelliteLongitude, errorCode);

		} catch (Exception e) {
			Log.d(e.getMessage());
			errorCode.append(Common.ErrorCode.INTERNAL_ERROR);
			return null;
		}
	}

	/**
	 * A latitude or longitude of exactly 0 is rejected before any trigonometry. The results are
	 * checked in the order azimuth, elevation, polarization, and the first NaN stops with
	 * WRONG_CALCULATED_VALUES. OK is appended only after all three are stored.
	 */
	public static Emplacement calculateEmplacement(Installation installation,
			double satelliteLongitude, StringBuilder errorCode) {
		Emplacement localEmplacement = null;
		try {

			double usRCRadUserLatitude = Math.toRadians(installation
					.getUserLatitude());
			double usRCRadHomeLongitude = Math.toRadians(installation
					.getUserLongitude());
			Log.d("Math.toRadians: " + String.valueOf(usRCRadUserLatitude));
			if (usRCRadUserLatitude == 0 || usRCRadHomeLongitude == 0) {
				errorCode.append(Common.ErrorCode.WRONG_COORDINATES);
				Log.e("No user coordinates");
				return null;
			} else {
				Log.d("Calculate Emplacement" + ", "
						+ "User Latitude: " + String.valueOf(usRCRadUserLatitude)
						+ "User Longitude: "
						+ String.valueOf(usRCRadHomeLongitude));
			}
			double RCRadDeltaLongitude = Math
					.toRadians(installation.getUserLongitude()
							- satelliteLongitude);

			Log.d("Result Long: " + String.valueOf(RCRadDeltaLongitude));

			// Elevation example: with latitude 48.85 and a longitude difference of -16.85, cos
			// 48.85 × cos(-16.85) = 0.630, so this is 6.612 × 0.630 - 1 = 3.165. The denominator
			// below is 6.612 × sqrt(1 - 0.630²) = 5.136, so tan = 0.616 and the elevation is 31.6.
			// A negative value here gives a negative elevation, and atan keeps it within -90 to
			// 90.
			double normal_vecteur = Math.cos(usRCRadUserLatitude)
					* 6.611999988555908
					* (Math.cos(RCRadDeltaLongitude)) - 1;
			double GEO_radius = 6.611999988555908; // Earth's geostationary
													// orbit
													// radius

			// %%%%%%para_to_azimuth_and_elevation
			double tan_angle_elev = normal_vecteur
					/ (GEO_radius * Math.sqrt(1 - Math.pow(
							Math.cos(usRCRadUserLatitude), 2)
							* Math.pow(Math.cos(RCRadDeltaLongitude), 2)));
			double radians_angle_elev = Math.atan(tan_angle_elev);
			// %%%%%%para_to_azimuth_and_elevation FINSHED

			// elevation angel
			double elevation = Math.toDegrees(radians_angle_elev);

			// Azimuth is measured from north, with 180 as due south. In the northern hemisphere
			// atan keeps it between 90 and 270; in the southern one the satellite lies to the north,
			// so it is taken around 0 (360) instead. In the same example, tan(-16.85) / sin(48.85)
			// = -0.402, giving an azimuth of 158.1.
			double tan_azimuth_local = Math.tan(RCRadDeltaLongitude)
					/ Math.sin(usRCRadUserLatitude);
			// Southern example: a latitude of -30 and a difference of 10 give tan 10 / sin(-30) =
			// -0.353, so the azimuth is (360 - 19.4) % 360 = 340.6.
			double azimuth = ((usRCRadUserLatitude < 0 ? 360 : 180) + Math.toDegrees(Math
					.atan(tan_azimuth_local))) % 360;

			// now, compute the angle polar.
			double angle_polar = getPolarization(usRCRadHomeLongitude,
					usRCRadUserLatitude, satelliteLongitude);

			localEmplacement = new Emplacement();
			// azimuth
			if (!Double.isNaN(azimuth)) {
				localEmplacement.azimuth = azimuth;
			} else {
				Log.d(String.format("azimuth=%f is not a number",
						azimuth));
				errorCode.append(Common.ErrorCode.WRONG_CALCULATED_VALUES);
				return null;
			}

			// elevation
			if (!Double.isNaN(elevation)) {
				localEmplacement.elevation = elevation;
			} else {
				Log.e(String.format("elevation=%f is not a number",
						elevation));
				errorCode.append(Common.ErrorCode.WRONG_CALCULATED_VALUES);
				return null;
			}

			// polarization
			if (!Double.isNaN(angle_polar)) {
				localEmplacement.polarization = angle_polar;
			} else {
				Log.e(String.format("polarization=%f is not a number",
						angle_polar));
				errorCode.append(Common.ErrorCode.WRONG_CALCULATED_VALUES);
				return null;
			}
			errorCode.append(Common.ErrorCode.OK);
		} catch (Exception e) {
			Log.e(e.getMessage());
			errorCode.append(Common.ErrorCode.INTERNAL_ERROR);
			return null;
		}
		return localEmplacement;
	}

	// user longitude and latitude in radians, satellite longitude in degrees
	private static double getPolarization(double user_longitude,
			double user_Latitude, double satellite_longitude) {
		double x = 0.0;
		try {
			double RCRadSatelliteLongitude = Math.toRadians(satellite_longitude);
			double cos_user_Latitude = Math.cos(user_Latitude);
			double delta_longitude = user_longitude - RCRadSatelliteLongitude;
			double angle_THETA = Math.acos(cos_user_Latitude
					* Math.cos(delta_longitude));
			double polar_angle = Math.toDegrees(Math
					.atan(Math.sin(delta_longitude)
							/ Math.tan(user_Latitude)
							* Math.pow(Math.pow(Math.sin(angle_THETA)
									/ (6.62 - Math.cos(angle_THETA)), 2) + 1,
									-0.5)));

			x = polar_angle + 7.5;

			return x;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

}
