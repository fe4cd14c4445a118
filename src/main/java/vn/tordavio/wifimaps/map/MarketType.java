package vn.tordavio.wifimaps.map;

/** 
 * Represents the target stores to place application into. 
 */
public enum MarketType
{
	/**
	 * AppState.marketType defaults to this value.
	 */
	MT_GOOGLEPLAY,
	MT_AMAZON,
	
	
}
