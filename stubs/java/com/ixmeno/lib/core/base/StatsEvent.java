// Stand-in for the maker's library class com.ixmeno.lib.core.base.StatsEvent, for running the app here.
package com.ixmeno.lib.core.base;

public class StatsEvent
{
	public enum Type
	{
		ACT_PORTAL
	}
}
