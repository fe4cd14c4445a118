// Stand-in for the maker's library class com.ixmeno.lib.adv.OfflineClickAction, for running the app here.
package com.ixmeno.lib.adv;

public enum OfflineClickAction
{
	NOTIBAR_ONCONN, OPEN_GP_ONCONN
}
