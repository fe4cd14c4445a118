// Stand-in for the maker's library class com.ixmeno.ads.AdsReadyListener, for running the app here.
package com.ixmeno.ads;

public interface AdsReadyListener
{
	void onReady();
}
