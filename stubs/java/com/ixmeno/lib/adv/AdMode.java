// Stand-in for the maker's library class com.ixmeno.lib.adv.AdMode, for running the app here.
package com.ixmeno.lib.adv;

public enum AdMode
{
	ONLINE, OFFLINE
}
