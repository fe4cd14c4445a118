/*
 * Re-enables a menu item when its popup window closes, keeping the item and its activity for that
 * purpose.
 */
package vn.tordavio.wifimaps;

import android.view.MenuItem;
import android.widget.PopupWindow;

/**
 * Provides popup window dismiss handler
 */
class MenuItemDismissListener implements PopupWindow.OnDismissListener {
    final StartActivity activity;
    final MenuItem menuItem;

    MenuItemDismissListener(StartActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public void onDismiss() {
        menuItem.setEnabled(true);
    }
}
