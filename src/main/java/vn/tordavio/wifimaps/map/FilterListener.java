package vn.tordavio.wifimaps.map;

/** 
 * Simple interface of filter menu event listener 
 */
public interface FilterListener 
{
    /**
     * Position is the index into the adapter's items array.
     */
    void onSelected(int position);
}
