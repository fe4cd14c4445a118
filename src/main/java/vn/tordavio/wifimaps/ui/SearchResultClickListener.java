/*
 * Handles a click on a row of the multi-result search menu: the row's tag is its index in result,
 * and that AddressResult is shown by the map fragment.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import java.util.List;

import vn.tordavio.wifimaps.map.Logger;

class SearchResultClickListener implements View.OnClickListener {

	final LocationSearchTask task;
	final List result;

	SearchResultClickListener(LocationSearchTask task,
			List result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();
		Logger.logDebug("SELECTED ITEM " + id);
		task.fragment.showAddress((AddressResult) result.get(id));
	}
}
