/*
 * Click handler for one filter menu row: on click it passes its fixed position to the adapter's
 * FilterListener, if one is set.
 */
package vn.tordavio.wifimaps.map;

import android.view.View;

class FilterClickListener implements View.OnClickListener
{
    final FilterAdapter adapter;
    final int position;
    
    FilterClickListener(FilterAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        if (adapter.listener != null)
            adapter.listener.onSelected(position);
    }
}
