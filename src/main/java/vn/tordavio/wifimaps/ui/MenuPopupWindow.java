/*
 * Builds a popup list by inflating one row per line into the list layout's R.id.list, tagging each
 * row with its id and selecting the row whose id equals selectedId. Every row shares one
 * MenuItemClickListener, which dismisses the popup and forwards the click to the listener given
 * through setClickListener, so that must be set before a row is clicked.
 */
package vn.tordavio.wifimaps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.tordavio.wifimaps.R;

public class MenuPopupWindow extends PopupWindow {
	View.OnClickListener clickListener;

	private View.OnClickListener itemClickListener = new MenuItemClickListener(this);
	private LinearLayout itemsLayout;
	private LayoutInflater inflater;
	private View contentView;
	private int contentHeight;

	public MenuPopupWindow(Context context, int listLayoutResource,
			int itemLayoutResource, String[] lines, String[] details,
			int[] ids, int selectedId) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(listLayoutResource, null);

		itemsLayout = (LinearLayout) contentView.findViewById(R.id.list);

		// ids, and details when non-null, must be at least as long as lines, since idx indexes all
		// three together.
		int idx = 0;
		for (String line : lines) {
			View item = inflater.inflate(itemLayoutResource, null);
			item.setTag(ids[idx]);
			TextView tv;
			tv = (TextView) item.findViewById(R.id.tv1);
			tv.setText(line);
			if (details != null) {
				tv = (TextView) item.findViewById(R.id.tv2);
				tv.setText(details[idx]);
			}
			item.setSelected(ids[idx] == selectedId);
			item.setOnClickListener(itemClickListener);
			itemsLayout.addView(item);

			idx++;
		}

		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView);

		// Measured with no size limits to record the list's natural height.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		contentHeight = contentView.getMeasuredHeight();
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
}
