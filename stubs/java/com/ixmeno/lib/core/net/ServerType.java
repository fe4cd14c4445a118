// Stand-in for the maker's library class com.ixmeno.lib.core.net.ServerType, for running the app here.
package com.ixmeno.lib.core.net;

/**
 * The maker's servers, each with its path under the base address (setting "ixmeno.server.url").
 */
public enum ServerType
{
	SRV_WIFI("/wifi");

	final String path;

	ServerType(String path)
	{
		this.path = path;
	}
}
