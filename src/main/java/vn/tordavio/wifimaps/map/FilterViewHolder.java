package vn.tordavio.wifimaps.map;

import android.widget.ImageView;
import android.widget.TextView;

/** 
 * Helper view holder for a popup menu item
 */
class FilterViewHolder
{
    /**
     * Kept as the row view's tag so recycled rows skip findViewById.
     */
    TextView title;
    ImageView selectionMark;
}
