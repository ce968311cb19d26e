package com.bririnex.astra.gui;

import android.os.Bundle;

import com.bririnex.astra.gui.fm.BaseFragment.NavigationItem;

/**
 * What the screens ask of the host activity: moving between screens and the navigation state.
 */
public interface IAppGlobalFacade {

	/**
	 * Shows the screen "to", animated forward or backward, coming from the screen "from".
	 */
	void navigateTo(NavigationItem to, NavigationItem from);

	/**
	 * Same, with the arguments for the new screen.
	 */
	void navigateTo(NavigationItem to, NavigationItem from, Bundle bundle);

	/**
	 * Same, animated only when "animated" is true.
	 */
	void navigateTo(NavigationItem to, NavigationItem from, boolean animated);

	/**
	 * @return the screen the last move came from
	 */
	NavigationItem getFromView();

	/**
	 * @return the adjust screen that the Adjustment entry of the bottom bar opened, or null
	 */
	NavigationItem getAdjustNavItemFromMenu();

	/**
	 * Enables the Satellites and Adjustment entries of the bottom bar.
	 */
	void enableAdjustemtView();
}
