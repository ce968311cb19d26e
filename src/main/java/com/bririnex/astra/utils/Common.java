/*
 * Shared constants for swipe direction tags, the splash time and the rate popup delay.
 */
package com.bririnex.astra.utils;

public interface Common {
	String SWIPE_LEFT = "SWIPE_LEFT";
	String SWIPE_RIGHT = "SWIPE_RIGHT";
	int SHOW_SPLASH_TIME = 3;
	int RATE_POPUP_DELAY_TIME = 10;
}
