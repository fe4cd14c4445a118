/*
 * Shared by every MenuPopupWindow row: dismisses the popup, then forwards the click to its
 * clickListener.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
	final MenuPopupWindow popup;

	MenuItemClickListener(MenuPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		popup.clickListener.onClick(v);
	}
}
