// Stand-in for the maker's library class com.ixmeno.lib.core.utils.ServerAction, for running the app here.
package com.ixmeno.lib.core.utils;

/**
 * Downloads from the maker's servers, each with its address under the base address; the file
 * name follows it.
 */
public enum ServerAction
{
	SRV_AD_PIC("/ads/pic?name=");

	final String path;

	ServerAction(String path)
	{
		this.path = path;
	}
}
