package vn.tordavio.wifimaps;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.ListPopupWindow;

import vn.tordavio.wifimaps.map.FilterListener;
import vn.tordavio.wifimaps.map.Logger;

/**
 * Updates the map's point mode when new value in popup list is selected,
 * stores the selection and closes the popup.
 */
class PointShowItemClickListener implements FilterListener {
    final StartActivity activity;
    final ListPopupWindow popup;

    PointShowItemClickListener(StartActivity activity, ListPopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onSelected(int pos) {
        int item;
        final String[] listStr = activity.getResources().getStringArray(R.array.point_show_val);
        if (pos >= listStr.length) {
            item = listStr.length;
        } else {
            // Entries of point_show_val must be integer strings, or parseInt throws
            // NumberFormatException.
            item = Integer.parseInt(listStr[pos]);
        }
        Logger.logDebug("SELECTED pos = " + pos + " ITEM = " + item);

        activity.mapFragment.setPointMode(item);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.
                Editor prefedit = prefs.edit();
        // The chosen mode is stored as the string that MapSquares parses back.
        prefedit.putString("com.ixmeno.wifi.preference.point_show_mode", String.valueOf(item));
        // commit() writes synchronously on the calling thread.
        prefedit.commit();
        popup.dismiss();
    }
}
