/*
 * Backs a single-choice filter menu. Each string in the array becomes one row built from the
 * menu_item_filter layout, and the row at the selected index shows its check mark. Clicks are not
 * routed through the list: each row view carries its own FilterClickListener, which reports the
 * row position to this adapter's listener.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.tordavio.wifimaps.R;

public class FilterAdapter extends BaseAdapter
{
    private Context context;
    private String[] items;
    private int selectedIndex;
    /**
     * Package-visible so that FilterClickListener can read it at click time; when it is null,
     * clicks do nothing.
     */
    FilterListener listener;

    public FilterAdapter(Context context, String[] items, int selectedIndex, FilterListener listener)
    {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public Object getItem(int position)
    {
        return items[position];
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FilterViewHolder filterHolder;

        String menuItem = (String) getItem(position);

        // A recycled view already keeps its FilterViewHolder in its tag, so the view lookups run
        // only when a new row is inflated.
        if (convertView == null)
        {
            filterHolder = new FilterViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.menu_item_filter, parent, false);
            filterHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            filterHolder.selectionMark = (ImageView) convertView.findViewById(R.id.imgSelection);
            convertView.setTag(filterHolder);
        }
        else
        {
            filterHolder = (FilterViewHolder) convertView.getTag();
        }

        filterHolder.title.setText(menuItem);

        // A recycled row may still show the mark from an earlier position, so the visibility is
        // set on every bind. INVISIBLE keeps the mark's space in the layout, unlike GONE.
        if (position == this.selectedIndex)
        {
            filterHolder.selectionMark.setVisibility(View.VISIBLE);
        }
        else
        {
            filterHolder.selectionMark.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on each bind, so a recycled view reports its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new FilterClickListener(this, position));

        return convertView;
    }
}
