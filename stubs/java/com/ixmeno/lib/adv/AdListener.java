// Stand-in for the maker's library class com.ixmeno.lib.adv.AdListener, for running the app here.
package com.ixmeno.lib.adv;

/**
 * The library's listener for Google's interstitial.
 */
public abstract class AdListener extends com.google.android.gms.ads.AdListener
{
}
