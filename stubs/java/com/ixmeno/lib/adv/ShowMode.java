// Stand-in for the maker's library class com.ixmeno.lib.adv.ShowMode, for running the app here.
package com.ixmeno.lib.adv;

public enum ShowMode
{
	AT_ALL, AT_ONLINE, AT_OFFLINE
}
