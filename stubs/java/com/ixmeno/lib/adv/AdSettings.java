// Stand-in for the maker's library class com.ixmeno.lib.adv.AdSettings, for running the app here.
package com.ixmeno.lib.adv;

public class AdSettings
{
	/** When AdsHelper loads an interstitial. */
	public static ShowMode showMode = ShowMode.AT_ALL;
	/** What a click on an offline house ad does: the store is opened only while connected. */
	public static OfflineClickAction offlineClickAction = OfflineClickAction.OPEN_GP_ONCONN;
}
