// Stand-in for the maker's library class com.ixmeno.lib.core.net.ServerUrl, for running the app here.
package com.ixmeno.lib.core.net;

/**
 * Addresses on the maker's servers that take a query string.
 */
public enum ServerUrl
{
	SRV_WIFI_PIC("/wifi/pic?");

	private final String path;

	ServerUrl(String path)
	{
		this.path = path;
	}

	/**
	 * Without the base address setting the result is a relative address, which HttpLoader can't open.
	 */
	public String build(String query)
	{
		String base = ServerConnection.getBaseUrl();
		return (base == null ? "" : base) + path + query;
	}
}
